package com.pelronor.hybird.md.engine.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;

import org.json.JSONObject;

/** Runs page functions: fn("arg", ...) when window.fn exists; arguments go as JS strings. */
public class MDJSExecutor {
    /** The page function that gets module answers: mdCallback(callbackId, data, error). */
    public static final String CALLBACK_FUNCTION = "mdCallback";
    /** The page function that gets events: onMDEvent(eventName, data). */
    public static final String EVENT_FUNCTION = "onMDEvent";

    public static void callJSFunction(WebView webView, String function, String... args) {
        if (webView == null || (webView instanceof MDWebview && ((MDWebview) webView).isDestory)) {
            return;
        }
        StringBuilder js = new StringBuilder("window.").append(function).append(" && ").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            js.append(args[i] == null ? "null" : JSONObject.quote(args[i]));
        }
        webView.evaluateJavascript(js.append(");").toString(), null);
    }

    public static void callJSFunctionOnMainThread(final WebView webView, final String function, final String... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callJSFunction(webView, function, args);
            }
        });
    }

    public static void excuteCallback(WebView webView, CallbackInfo info) {
        callJSFunction(webView, CALLBACK_FUNCTION, info.callbackId, info.data, info.error);
    }

    public static void dispatchEvent(WebView webView, String eventName, String data) {
        callJSFunction(webView, EVENT_FUNCTION, eventName, data);
    }
}
