/*
 * An Application subclass whose only member is the channel string that AdvEvent.getChannelId
 * returns.
 */
package com.meldaren.pilecubes;

import android.app.Application;

public class MyApplication extends Application {
    public static final String ch = "huawei_pilecubes";
}
