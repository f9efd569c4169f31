/*
 * Forwards capture-click events to a host-registered listener with tags including the cached
 * request type; without a listener, sendEvent only refreshes the shared map.
 */
package com.baidu.ocrcollection.lib.utils;

import android.content.Context;

import java.util.HashMap;

public class TalkDataUtil {
    private static final String EVENT_ID = "claim_imageCapture_click";

    public static EventListener eventListener;

    public static void sendEvent(Context context, String label) {
        PARAMS.put("classifyTag", AppCache.Companion.getInstance().getRequireType());
        PARAMS.put("detectModelVersion", "1.6.1");
        PARAMS.put("sdkVersion", "1.6.1");
        if (eventListener != null) {
            eventListener.onEvent(context, EVENT_ID, label, PARAMS);
        }
    }

    /**
     * Reused across calls: each send overwrites the same three keys, and listeners get this shared
     * instance.
     */
    private static final HashMap<String, String> PARAMS = new HashMap<String, String>();

    public interface EventListener {
        void onEvent(Context context, String eventId, String eventLabel, HashMap<String, String> map);
    }


}
