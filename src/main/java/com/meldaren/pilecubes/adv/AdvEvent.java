/*
 * Turns Unity event ids into ad SDK calls for banner, interstitial and reward-video ads, opens a
 * privacy page, and reports ad events to a statistics endpoint. Event.SendEventToNative checks
 * hasEventId, then distributeEvent posts the work to the UI thread and switches to a show or close
 * method. Each show method first checks the matching static probability in SplashActivity and only
 * then requests an ad. Reward-video results go back to Unity through UnitySendMessage, using an
 * object name and a method name taken from the event data. sendAdvStatis queues every report on
 * one shared single-thread executor, so reports go out one at a time in the order they were
 * submitted.
 */
package com.meldaren.pilecubes.adv;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ad.adcoresdk.activity.PrivacyActivity;
import com.ad.adcoresdk.manager.AdManager;
import com.ad.adcoresdk.module.AdCallBack;
import com.unity3d.player.UnityPlayer;
import com.meldaren.pilecubes.MyApplication;
import com.meldaren.pilecubes.SplashActivity;
import com.meldaren.pilecubes.utils.HttpUtils;
import com.meldaren.pilecubes.utils.PGSoulUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that turns Unity event ids into ad SDK calls. initAdvSdk must run first, because
 * mActivity, unityPlayer and bannerContainer are set only there.
 */
public class AdvEvent {
	
	/**
	 * Sent as partnerid in every statistics report.
	 */
	private static final String PARTNER_ID = "572";

	public static final String TAG = "---AdvEvent";


	/**
	 * The ids accepted by hasEventId. Each one needs a matching case in distributeEvent, because
	 * an id listed here but missing there only logs.
	 */
	private String[] eventIdArray = {"banner", "closeBanner", "interstitial", "rewardVideo" , "ShowPrivacy"};

	private UnityPlayer unityPlayer;

	private Activity mActivity;
	private static AdvEvent _instance = new AdvEvent();
	private TimerTask timerTask;

	private static final String ADV_STATIS_URL = "http://stats.example/baobao/1.0/prd/index.php";
	/**
	 * Bottom-centred FrameLayout placed over the Unity view. Banner ads are shown into it, and
	 * closeBannerAdv empties it.
	 */
	private ViewGroup bannerContainer;
	/**
	 * False until the first onShow of the current banner. Each later onShow also reports a REQUEST
	 * before its SHOW, and onClose and closeBannerAdv set it back to false.
	 */
	private boolean isLoopPlay = false;
	/**
	 * Set by onSkip of the current reward video and cleared at each new request. onClose grants
	 * the reward only while it is still false.
	 */
	private boolean hasSkiped = false;

	/**
	 * Static and single-threaded, so statistics posts from all callers run one after another.
	 */
	private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

	private AdvEvent(){ }

	public static AdvEvent getInstance(){
		return _instance;
	}
	
	/**
	 * Stores the activity and the Unity view, and schedules AdManager.init 300 ms later on a Timer
	 * thread, with the application context and no handler. It then adds the banner container and
	 * the test button row to the Unity view.
	 */
	public void initAdvSdk(Activity activity, UnityPlayer unityPlayer){
		this.mActivity = activity;
		this.unityPlayer = unityPlayer;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				//延迟300ms初始化
				AdManager.getInstance().init(mActivity.getApplicationContext(),null);
			}
		};
		new Timer().schedule(timerTask,300);

		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bars. The size is only logged.
		mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		Log.e(TAG,"widthPixel="+dm.widthPixels + ", heightPixel=" + dm.heightPixels);

		bannerContainer = new FrameLayout(mActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER ;
		unityPlayer.addView(bannerContainer,params);
		testButton();
	}

	/**
	 * 显示合规页
	 */
	private void showPrivateInfo() {
		Log.e(TAG,"----------------showPrivateInfo------------------");
		Intent intent = new Intent(mActivity, PrivacyActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Adds a row of four buttons to the Unity view. They call the interstitial, banner show,
	 * banner close and reward-video methods directly, skipping distributeEvent.
	 */
	private void testButton(){
		LinearLayout linearLayout = new LinearLayout(mActivity);
		//添加插屏按钮
		Button interstitialButton = new Button(mActivity);
		LinearLayout.LayoutParams interstitialParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		interstitialParams.gravity = Gravity.BOTTOM;
		interstitialButton.setLayoutParams(interstitialParams);
		interstitialButton.setText("展示插屏");
		interstitialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvEvent.getInstance().showInterstitialAdv();
			}
		});
		linearLayout.addView(interstitialButton);

		//添加banner按钮
		Button showBannerButton = new Button(mActivity);
		LinearLayout.LayoutParams showBannerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		showBannerParams.gravity = Gravity.BOTTOM;
		showBannerButton.setLayoutParams(showBannerParams);
		showBannerButton.setText("展示banner");
		showBannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same "object,method" form that Unity sends as eventData.
				String eventData = "ADStrategy,VideoAdvPlayResult";
				AdvEvent.getInstance().showBannerAdv(eventData);
			}
		});
		linearLayout.addView(showBannerButton);

		Button closeBannerButton = new Button(mActivity);
		LinearLayout.LayoutParams closeBannerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		closeBannerParams.gravity = Gravity.BOTTOM;
		closeBannerButton.setLayoutParams(closeBannerParams);
		closeBannerButton.setText("关闭banner");
		closeBannerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvEvent.getInstance().closeBannerAdv();
			}
		});
		linearLayout.addView(closeBannerButton);

		//添加视频按钮
		Button rewardVideoButton = new Button(mActivity);
		LinearLayout.LayoutParams rewardVideoParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		rewardVideoParams.gravity = Gravity.BOTTOM;
		rewardVideoButton.setLayoutParams(rewardVideoParams);
		rewardVideoButton.setText("展示视频");
		rewardVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String eventData = "ADStrategy,VideoAdvPlayResult";
				AdvEvent.getInstance().showRewardVideoAdv(eventData);
			}
		});
		linearLayout.addView(rewardVideoButton);

		unityPlayer.addView(linearLayout);
	}
	
	/**
	 * Exact, case-sensitive match against eventIdArray. A null eventId returns false, because
	 * equals is called on the array entries.
	 */
	public boolean hasEventId(String eventId) {
		for(String tmp: eventIdArray) {
			if(tmp.equals(eventId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The call can arrive off the UI thread, so the switch is posted to it. eventId and eventData
	 * are final so the Runnable can capture them.
	 */
	public void distributeEvent(final String eventId, final String eventData) {
		Log.e(TAG, "distributeEvent: eventId="+eventId );
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch(eventId) {
					case "banner":{
						showBannerAdv(eventData);
						break;
					}
					case "closeBanner":{
						closeBannerAdv();
						break;
					}
					case "interstitial":{
						showInterstitialAdv();
						break;
					}
					case "rewardVideo":{
						showRewardVideoAdv(eventData);
						break;
					}
					case "ShowPrivacy":{
						showPrivateInfo();
						break;
					}
					// Reached only when an id passes hasEventId but has no case here.
					default: {
						Log.e(TAG, "distributeEvent: eventId not exist");
					}
				}
			}
		});
	}

	/**
	 * Returns silently when canPlayAdv refuses. Otherwise REQUEST is reported before hasAd is
	 * checked, so a request is counted even when no ad is ready. Close, skip and error only log,
	 * and nothing is sent back to Unity.
	 */
	private void showInterstitialAdv() {
		if(!PGSoulUtil.canPlayAdv(SplashActivity.interstitialProbability)){
			return;
		}
		AdvEvent.sendAdvStatis(AdvType.INTERSTITIAL,AdvEventType.REQUEST);
		Log.e(TAG, "showInterstitialAdv: AdManager.getInstance().hasAd()="+ AdManager.getInstance().hasAd());
		if (AdManager.getInstance().hasAd()){
			AdManager.getInstance().showInterstitial(mActivity, new AdCallBack() {
				@Override
				public void onClick(View view, int type) {
					Log.e(TAG, "showInterstitialAdv: onClick");
					AdvEvent.sendAdvStatis(AdvType.INTERSTITIAL,AdvEventType.CLICK);
				}

				@Override
				public void onShow(View view, int type) {
					Log.e(TAG, "showInterstitialAdv: onShow");
					AdvEvent.sendAdvStatis(AdvType.INTERSTITIAL,AdvEventType.SHOW);

				}

				@Override
				public void onError(int code, String message) {
					Log.e(TAG, "showInterstitialAdv: onError,code="+code+",message="+message);
					//call back when show error
				}

				@Override
				public void onLoaded() {
					Log.e(TAG, "showInterstitialAdv: onLoaded");

				}

				@Override
				public void onClose() {
					Log.e(TAG, "showInterstitialAdv: onClose");
				}

				@Override
				public void onSkip() {
					Log.e(TAG, "showInterstitialAdv: onSkip");
				}
			});
		}

	}

	/**
	 * eventData must contain a comma, because index 1 is read. A string without one throws
	 * ArrayIndexOutOfBoundsException on the UI thread. The banner is shown into bannerContainer,
	 * and only when hasAd is true.
	 */
	private void showBannerAdv(String eventData) {
		if(!PGSoulUtil.canPlayAdv(SplashActivity.bannerProbability)){
			return;
		}
		AdvEvent.sendAdvStatis(AdvType.BANNER,AdvEventType.REQUEST);
		String[] adDatas = eventData.split(",");
		String adStrategyName = adDatas[0];
		String adOpenResultMethodName = adDatas[1];
		Log.e(TAG, "showBannerAdv: AdManager.getInstance().hasAd()="+ AdManager.getInstance().hasAd());
		if (AdManager.getInstance().hasAd()){
			AdManager.getInstance().showAd(2,mActivity, new AdCallBack() {
				@Override
				public void onClick(View view, int type) {
					Log.e(TAG, "showBannerAdv: onClick");
					AdvEvent.sendAdvStatis(AdvType.BANNER,AdvEventType.CLICK);
					// A click reports CLICK and then removes the banner straight away.
					closeBannerAdv();
				}

				@Override
				public void onShow(View view, int type) {
					Log.e(TAG, "showBannerAdv: onShow");
					if(isLoopPlay){
						AdvEvent.sendAdvStatis(AdvType.BANNER,AdvEventType.REQUEST);
					}else{
						isLoopPlay = true;
					}

					AdvEvent.sendAdvStatis(AdvType.BANNER,AdvEventType.SHOW);
				}

				@Override
				public void onError(int code, String message) {
					Log.e(TAG, "showBannerAdv: onError,code=" + code + ",message=" + message);

				}

				@Override
				public void onLoaded() {
					Log.e(TAG, "showBannerAdv: onLoaded");

				}

				@Override
				public void onClose() {
					Log.e(TAG, "showBannerAdv: onClose");
					closeBannerAdv();
					isLoopPlay = false;
				}

				@Override
				public void onSkip() {
					Log.e(TAG, "showBannerAdv: onSkip");

				}
			}, bannerContainer, 640, 100);
		}

	}

	/**
	 * Resets isLoopPlay in every case. The views are removed and the SDK's removeBanner is called
	 * only if the container holds views, so a close with nothing shown changes only the flag.
	 */
	private void closeBannerAdv() {
		isLoopPlay = false;
		if (bannerContainer.getChildCount() > 0) {
			bannerContainer.removeAllViews();
		    AdManager.getInstance().removeBanner();
		}
	}

	/**
	 * Time of the last accepted reward-video request, used by preventQuickClick. It starts at 0,
	 * so the first call always passes.
	 */
	long lastTime;

	/**
	 * Two gates run before anything is reported: the probability check, then a 3000 ms throttle.
	 * The reply target comes from eventData. For example, "ADStrategy,VideoAdvPlayResult" sends
	 * "NoAds" or "success" to the VideoAdvPlayResult method on the ADStrategy object.
	 */
	private void showRewardVideoAdv(final String eventData) {
		if(!PGSoulUtil.canPlayAdv(SplashActivity.rewardVideoProbability)){
			return;
		}
		// A request within 3000 ms of the last accepted one is dropped with no reply to Unity. For
		// example, with calls at t=0 and t=2000 ms, the second returns here.
		if(!preventQuickClick(3000)){
			return;
		}
		AdvEvent.sendAdvStatis(AdvType.REWARD_VIDEO,AdvEventType.REQUEST);

		String[] adDatas = eventData.split(",");
		final String  finalAdStrategyName = adDatas[0];
		final String  finalAdOpenResultMethodName = adDatas[1];
		hasSkiped = false;
		if (AdManager.getInstance().hasAd()){
			AdManager.getInstance().showAd(4,mActivity, new AdCallBack() {
				@Override
				public void onClick(View view, int type) {
					Log.e(TAG, "showRewardVideoAdv: onClick");
					AdvEvent.sendAdvStatis(AdvType.REWARD_VIDEO,AdvEventType.CLICK);

				}

				@Override
				public void onShow(View view, int type) {
					Log.e(TAG, "showRewardVideoAdv: onShow");
					AdvEvent.sendAdvStatis(AdvType.REWARD_VIDEO,AdvEventType.SHOW);
				}

				@Override
				public void onError(int code, String message) {
					UnityPlayer.UnitySendMessage(finalAdStrategyName, finalAdOpenResultMethodName, "NoAds");
					Log.e(TAG, "showRewardVideoAdv: onError,code="+code+",message="+message);
					//call back when show error
				}

				@Override
				public void onLoaded() {
					// The video is shown only after the SDK reports it loaded.
					AdManager.getInstance().showFullAd(mActivity);
					Log.e(TAG, "showRewardVideoAdv: onLoaded");
				}

				@Override
				public void onClose() {
					Log.e(TAG, "showRewardVideoAdv: onClose");
					// A close that follows onSkip sends no "success" and no COMPLETE report.
					if(!hasSkiped){
						UnityPlayer.UnitySendMessage(finalAdStrategyName, finalAdOpenResultMethodName, "success");
						AdvEvent.sendAdvStatis(AdvType.REWARD_VIDEO,AdvEventType.COMPLETE);
					}
				}

				@Override
				public void onSkip() {
					Log.e(TAG, "showRewardVideoAdv: onSkip");
					hasSkiped = true;
				}
			},null,0,0);
		}
	}

	/**
	 * Builds form parameters with fixed opc, partnerid and deviceid plus the two enum values. It
	 * then queues the POST on the executor so that UI-thread callers do not block. The response is
	 * only logged.
	 */
	public static void sendAdvStatis(final AdvType advType, final AdvEventType advEventType) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<>();
				params.put("opc", "1");
				params.put("advType", advType.getValue());
				params.put("advEvent", advEventType.getValue());
				params.put("partnerid", PARTNER_ID);
				params.put("deviceid", "deviceId");
				Log.e(TAG,"sendAdvStatis:advType="+advType.getValue()+"; advEvent="+advEventType.getValue());
				String result = HttpUtils.submitPostData(ADV_STATIS_URL, params, "utf-8");
				Log.e(TAG,"sendAdvStatis:res="+result);
			}
		};
		singleThreadExecutor.execute(runnable);
	}

	/**
	 * Returns true, and records the time, only when more than millis have passed since lastTime. A
	 * refused call leaves lastTime unchanged. Example: with lastTime 10000 and millis 3000, time
	 * 13000 gives a gap of 3000, which is not greater, so it returns false; time 13001 returns
	 * true.
	 */
	public boolean preventQuickClick(long millis){
		boolean allow = false;
		long time = System.currentTimeMillis();
		if(time - lastTime > millis){
			allow = true;
			lastTime = time;
		}
		return allow;
	}

	/**
	 * The value returned to Unity for the getChannelId event, read from MyApplication rather than
	 * from BuildConfig.
	 */
	public String getChannelId() { return MyApplication.ch; }

}
