/*
 * Hands web-link requests to a host-registered listener; with none set, openWeb does nothing.
 */
package com.baidu.ocrcollection.lib.utils;

public class WebHelperUtil {

    public interface WebOpenListener{
        void onWebOpen(String openUrl);
    }

    public static WebOpenListener webOpenListener;

    public static void openWeb(String url){
        if(webOpenListener != null){
            webOpenListener.onWebOpen(url);
        }
    }
}
