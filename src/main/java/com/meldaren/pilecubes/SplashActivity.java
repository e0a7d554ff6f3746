/*
 * Launch screen that fetches a remote ad-control config, may show a privacy dialog, asks for
 * runtime permissions, may show a splash ad and then opens MainActivity. onCreate starts a
 * background POST whose JSON reply fills the four static probability fields, which this class and
 * AdvEvent both read. That reply decides whether the privacy dialog comes first or permissions are
 * requested directly. Permission callbacks and handler messages both lead to requestSplashAdv or
 * startNextActivity. Ad close, skip and error, a false canPlayAdv and any exception inside the
 * handler all end in startNextActivity.
 */
package com.meldaren.pilecubes;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ad.adcoresdk.activity.PrivacyActivity;
import com.ad.adcoresdk.manager.AdManager;
import com.ad.adcoresdk.manager.AssetsConfig;
import com.ad.adcoresdk.module.AdCallBack;
import com.ad.adcoresdk.tools.SharedPreferencesTools;
import com.unity3d.player.UnityPlayer;
import com.meldaren.pilecubes.adv.AdvEvent;
import com.meldaren.pilecubes.adv.AdvEventType;
import com.meldaren.pilecubes.adv.AdvType;
import com.meldaren.pilecubes.utils.HttpUtils;
import com.meldaren.pilecubes.utils.MyEasyPermissions;
import com.meldaren.pilecubes.utils.PGSoulUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the MyEasyPermissions callbacks. Both the granted and the denied callback continue to
 * requestSplashAdv, so the splash flow goes on whatever the user chooses.
 */
public class SplashActivity extends Activity implements MyEasyPermissions.PermissionCallbacks{
    private static final String TAG = "---SplashActivity";

    private FrameLayout mSplashContainer;

    /**
     * Endpoint for the ad-control POST made in getSplashAdvControl.
     */
    public static final String controlUrl = "https://config.example/1.0/1.0.0/getcontrol_prd.php";

    /**
     * Per-ad-type values from the SwitchControl object in the config reply, passed to
     * PGSoulUtil.canPlayAdv here and in AdvEvent. They are static and written from the config
     * thread. They hold their default of 0 until a reply with result "0" is parsed, and they are
     * left unchanged for any other result.
     */
    public static int splashProbability;
    public static int bannerProbability;
    public static int interstitialProbability;
    public static int rewardVideoProbability;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);

        mSplashContainer = findViewById(R.id.splash_container);
        Log.e(TAG, "--- SplashActivity onCreate");
        PGSoulUtil.hideNavigationBar(this);
        // Runs before the config request so that channel and product are already set when
        // AdManager.init is called later in the flow.
        setSDKChannelAndProduct();
        getSplashAdvControl();
    }

    /**
     * If both permissions are already held, goes straight to the splash ad. Otherwise it requests
     * them with code 10000, the code the permission callbacks check. It can be reached from the
     * config thread, from the handler or from the privacy flow.
     */
    private void requestPermissions() {
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        if (MyEasyPermissions.hasPermissions(this, perms)) {
            Log.e(TAG, "-------have Permissions");
            requestSplashAdv();
        } else {
            MyEasyPermissions.requestPermissions(this, "", 10000, perms);
        }
    }
    /**
     * Bound to the main looper, so its messages run on the UI thread. It is handed to
     * AdManager.init and PrivacyActivity.showPrivacyDialog, and the messages it receives are
     * dispatched on msg.what.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage: msg.what="+msg.what);
            try {
                switch (msg.what) {
                    // 100：展示开屏广告
                    case 100:
                        Log.e(TAG, "handleMessage: AppHandlerMsg.SHOW_FULL_AD");
                        // Shows the splash ad inside mSplashContainer. Close, skip and error each
                        // move on to the game, while onLoaded only logs.
                        AdManager.getInstance().showAd(3, SplashActivity.this, new AdCallBack() {
                            @Override
                            public void onClick(View view, int type) {
                                Log.e(TAG, "AdCallBack: onClick");
                                AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.CLICK);
                            }

                            @Override
                            public void onShow(View view, int type) {
                                Log.e(TAG, "AdCallBack: onShow");
                                AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.SHOW);
                            }

                            @Override
                            public void onError(int code, String message) {
                                Log.e(TAG, "AdCallBack: onError,code=" + code + ",message=" + message);
                                startNextActivity();
                            }

                            @Override
                            public void onLoaded() {
                                Log.e(TAG, "AdCallBack: onLoaded");

                            }

                            @Override
                            public void onClose() {
                                Log.e(TAG, "AdCallBack: onClose");
                                startNextActivity();
                            }

                            @Override
                            public void onSkip() {
                                Log.e(TAG, "AdCallBack: onSkip");
                                startNextActivity();
                            }
                        }, mSplashContainer, 0, 0);
                        break;
                    // 101：进入下一页
                    case 101:
                        Log.e(TAG, "handleMessage: AppHandlerMsg.GO_NEXT_PAGE");
                        startNextActivity();
                        break;
                    // -1、-2：申请权限
                    case -2:
                    case -1:
                        requestPermissions();
                        break;

                }
            }catch (Throwable e){
                // Any Throwable while handling a message, including one from the ad SDK, still
                // moves on to the game instead of leaving the splash screen up.
                e.printStackTrace();
                startNextActivity();
            }

            super.handleMessage(msg);
        }
    };

    void setSDKChannelAndProduct() {
        AssetsConfig.setKeyChannel(BuildConfig.yehuo_sdk_channel);
        AssetsConfig.setKeyProduct(BuildConfig.yehuo_sdk_product);
    }

    /**
     * The POST runs on a new thread because submitPostData is called synchronously here, and
     * Android forbids network calls on the main thread. A result of "0" sets the probabilities and
     * then shows or hides the privacy dialog based on PrivacyDialog. Any other result requests
     * permissions, and a JSONException shows the dialog.
     */
    private void getSplashAdvControl(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("idg", "20200708");
                params.put("env", "PRD");
                params.put("version", "1.0.0");
                params.put("ch", BuildConfig.CH);
                params.put("plf", "Android");
                String result = HttpUtils.submitPostData(controlUrl, params, "utf-8");
                Log.e(TAG,"MyApplication.ch : " +BuildConfig.CH + "---------getSplashAdvControl:"+result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    if("0".equals(resultJson.getString("result"))){
                        // SwitchControl is read as text and then parsed a second time into its own
                        // JSONObject.
                        JSONObject switchControl = new JSONObject(resultJson.getString("SwitchControl"));
                        // Each value is an integer held in a string. For example, "Splash":"50"
                        // gives splashProbability 50.
                        splashProbability = Integer.parseInt(switchControl.getString("Splash"));
                        bannerProbability = Integer.parseInt(switchControl.getString("Banner"));
                        interstitialProbability = Integer.parseInt(switchControl.getString("Interstitial"));
                        rewardVideoProbability = Integer.parseInt(switchControl.getString("RewardVideo"));
                        // Only the exact string "1" enables the dialog. Any other value takes the
                        // hide path.
                        if ("1".equals(switchControl.getString("PrivacyDialog"))){
                            //true打开
                            enablePrivacyDialog();
                            Log.i(TAG, "隐私政策开");
                        }else {
                            //false关闭
                            Log.i(TAG, "隐私政策关");
                            hidePrivacy();
                        }
                    }else{
                        // A result other than "0" skips the privacy step and requests permissions
                        // while still on this background thread.
                        requestPermissions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed, such as one with a missing key, falls back to
                    // showing the privacy dialog.
                    enablePrivacyDialog();
                }
            }
        }).start();
    }

    /**
     * Decides from splashProbability whether a splash ad may run. AdManager.init is posted to the
     * UI thread because this method can be reached from the config thread. init receives mHandler,
     * whose case 100 shows the ad. When canPlayAdv refuses, the game starts at once.
     */
    private void requestSplashAdv() {

        if(PGSoulUtil.canPlayAdv(splashProbability)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "requestSplashAdv: start");
                    AdManager.getInstance().init(SplashActivity.this, mHandler);
                    AdvEvent.sendAdvStatis(AdvType.SPLASH, AdvEventType.REQUEST);
                }
            });
        }else {
            Log.e(TAG,"cant play ad");
            startNextActivity();
        }
    }

    /**
     * Moves showPrivacyDialog onto the UI thread, because it is called from the config thread.
     */
    private void enablePrivacyDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrivacyDialog();
            }
        });
    }

    /**
     * 隐藏UIImage
     */
    private void hidePrivacy(){
        // Permissions are requested right away. The Unity message goes out 5000 ms later on the
        // Timer's own thread, to the PrivacyCallBack method of the AllUIImage object.
        requestPermissions();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("AllUIImage","PrivacyCallBack","HidePrivacy");
            }
        },5000);
    }

    /**
     * Clears any splash ad views, opens MainActivity with a fade and finishes this activity 5000
     * ms later instead of at once. It is reached from ad close, skip and error, from a refused
     * canPlayAdv and from the handler's catch.
     */
    private void startNextActivity() {
        if (mSplashContainer.getChildCount() > 0) {
            mSplashContainer.removeAllViews();
        }

        Log.e(TAG, "startNextActivity");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        //过渡动画
        overridePendingTransition(getResourceId("alpha_in", "anim"), getResourceId("alpha_out", "anim"));
        // The delay runs on the main looper, so this activity stays alive beneath MainActivity for
        // those 5000 ms.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
                Log.e(TAG, "run:  SplashActivity.this.finish()");
            }
        }, 5000);

    }

    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyDialog() {
        // A stored flag decides whether the dialog is shown. When the flag is false, permissions
        // are requested directly, and the dialog is given mHandler.
        if (SharedPreferencesTools.getIsShowPrivacyDialog(getApplicationContext())) {
            PrivacyActivity.showPrivacyDialog(this, mHandler);
        } else {
            requestPermissions();
        }
    }

    /**
     * Resolves a resource id by name and type, and returns 0 when none exists.
     */
    private int getResourceId(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Acts only on code 10000, the code used in requestPermissions. Other codes are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsGranted:" + requestCode);
        if (requestCode == 10000) {
            requestSplashAdv();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.e(TAG, "-------onPermissionsDenied:" + requestCode);
        Toast.makeText(this, "获取权限失败", Toast.LENGTH_LONG).show();
        if (requestCode == 10000) {
            requestSplashAdv();
        }
    }

    /**
     * Passes the system result to MyEasyPermissions, with this activity as the callback target.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
