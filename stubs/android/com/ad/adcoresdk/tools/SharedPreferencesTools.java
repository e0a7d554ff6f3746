// Stand-in for the ad SDK's stored settings: whether the privacy dialog still shows (until agreed).
package com.ad.adcoresdk.tools;

import android.content.Context;

public class SharedPreferencesTools {
    private static final String KEY = "isShowPrivacyDialog";

    public static boolean getIsShowPrivacyDialog(Context context) {
        return context.getSharedPreferences("adcoresdk", Context.MODE_PRIVATE).getBoolean(KEY, true);
    }

    public static void setIsShowPrivacyDialog(Context context, boolean show) {
        context.getSharedPreferences("adcoresdk", Context.MODE_PRIVATE).edit().putBoolean(KEY, show).apply();
    }
}
