package com.meldaren.pilecubes.utils;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public class PGSoulUtil {
    private static final Random random = new Random();

    /**
     * Immersive full screen: navigation and status bars hidden until swiped in.
     */
    public static void hideNavigationBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * probability is a percentage: 0 never plays, 100 always does.
     */
    public static boolean canPlayAdv(int probability) {
        return random.nextInt(100) < probability;
    }
}
