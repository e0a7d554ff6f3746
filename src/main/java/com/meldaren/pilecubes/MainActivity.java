package com.meldaren.pilecubes;

import android.app.Activity;
import android.os.Bundle;

import com.meldaren.pilecubes.adv.AdvEvent;
import com.unity3d.player.UnityPlayer;

/**
 * Game screen: the Unity player fills the window, and AdvEvent lays the ad views over it.
 */
public class MainActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        AdvEvent.getInstance().initAdvSdk(this, mUnityPlayer);
    }
}
