// Stand-in for the ad SDK's manager, with no ad network: each ad is a placeholder view, a solid
// colour with the word "AD", and a click on it is onClick. init makes the SDK ready and sends 100
// to the handler it is given. showAd with a container shows the ad there (onShow); a splash closes
// itself after 3 s (onClose) and a banner shows again every 30 s (onShow) until removeBanner.
// Without a container the ad is loaded (onLoaded) and showFullAd shows it full screen, as
// showInterstitial does at once. A full-screen ad closes with its "Close" button (onClose); Back
// skips it (onSkip, then onClose).
package com.ad.adcoresdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ad.adcoresdk.module.AdCallBack;

public class AdManager {
    private static final int INTERSTITIAL = 1;
    private static final int BANNER = 2;
    private static final int SPLASH = 3;
    private static final int REWARD_VIDEO = 4;
    /** Placeholder colour by ad type: interstitial purple, banner green, splash blue, reward video orange. */
    private static final int[] COLORS = {0, 0xFF6A1B9A, 0xFF2E7D32, 0xFF1565C0, 0xFFE65100};
    private static final AdManager instance = new AdManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private Runnable bannerLoop;
    private AdCallBack loaded;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context, Handler appHandler) {
        ready = true;
        if (appHandler != null) {
            appHandler.sendEmptyMessage(100);
        }
    }

    public boolean hasAd() {
        return ready;
    }

    public void showAd(final int type, Activity activity, final AdCallBack callBack, final ViewGroup container,
                       int width, int height) {
        if (container == null) {
            loaded = callBack;
            callBack.onLoaded();
            return;
        }
        final View ad = adView(activity, type, callBack);
        container.addView(ad, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        callBack.onShow(ad, type);
        if (type == SPLASH) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.removeView(ad);
                    callBack.onClose();
                }
            }, 3000);
        } else if (type == BANNER) {
            removeBanner();
            bannerLoop = new Runnable() {
                @Override
                public void run() {
                    callBack.onShow(ad, type);
                    handler.postDelayed(this, 30000);
                }
            };
            handler.postDelayed(bannerLoop, 30000);
        }
    }

    public void showFullAd(Activity activity) {
        if (loaded != null) {
            showFull(activity, loaded, REWARD_VIDEO);
            loaded = null;
        }
    }

    public void showInterstitial(Activity activity, AdCallBack callBack) {
        showFull(activity, callBack, INTERSTITIAL);
    }

    public void removeBanner() {
        handler.removeCallbacks(bannerLoop);
    }

    private void showFull(Activity activity, final AdCallBack callBack, int type) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(activity);
        View ad = adView(activity, type, callBack);
        layout.addView(ad);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callBack.onSkip();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callBack.onClose();
            }
        });
        dialog.show();
        callBack.onShow(ad, type);
    }

    private View adView(Context context, final int type, final AdCallBack callBack) {
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(24);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(COLORS[type]);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClick(v, type);
            }
        });
        return ad;
    }
}
