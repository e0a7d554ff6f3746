// Stand-in for the ad SDK's callback type (no ad network); see AdManager for when each one fires.
package com.ad.adcoresdk.module;

import android.view.View;

public interface AdCallBack {
    void onClick(View view, int type);

    void onShow(View view, int type);

    void onError(int code, String message);

    void onLoaded();

    void onClose();

    void onSkip();
}
