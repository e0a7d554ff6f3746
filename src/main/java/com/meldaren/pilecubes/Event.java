/*
 * Handles string events from the Unity side. "getChannelId" returns the channel id, ids that
 * AdvEvent accepts are passed to it, and every other id returns an empty string.
 */
package com.meldaren.pilecubes;

import android.util.Log;

import com.meldaren.pilecubes.adv.AdvEvent;

public class Event {

    public static String SendEventToNative(String eventId, String eventData){
        Log.i("Unity", String.format("SendEventToNative eventId: %s  eventData: %s", eventId, eventData));
        if("getChannelId".equals(eventId)) {
            return AdvEvent.getInstance().getChannelId();
        }
        if (AdvEvent.getInstance().hasEventId(eventId)) {
            AdvEvent.getInstance().distributeEvent(eventId, eventData);
        }
        return "";
    }
}
