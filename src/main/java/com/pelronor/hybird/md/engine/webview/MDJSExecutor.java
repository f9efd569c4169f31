/*
 * Builds JavaScript calls to page functions and runs them in an MDWebview. Answers go to
 * mdCallback and events to onMDEvent. Each call is guarded so nothing happens when the page lacks
 * the function.
 */
package com.pelronor.hybird.md.engine.webview;

import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;

import org.json.JSONObject;

/** Runs page functions: fn("arg", ...) when window.fn exists; arguments go as JS strings. */
public class MDJSExecutor {
    /** The page function that gets module answers: mdCallback(callbackId, data, error). */
    private static final String CALLBACK_FUNCTION = "mdCallback";
    /** The page function that gets events: onMDEvent(eventName, data). */
    private static final String EVENT_FUNCTION = "onMDEvent";

    /**
     * Builds and runs the call. evaluateJavascript must run on the UI thread, so other threads
     * should use callJSFunctionOnMainThread.
     */
    private static void callJSFunction(MDWebview webView, String function, String... args) {
        if (webView == null) {
            return;
        }
        // The "&&" guard skips the call when the function is undefined. For example,
        // dispatchEvent(w, "resume", null) runs `window.onMDEvent && onMDEvent("resume",null);`.
        StringBuilder js = new StringBuilder("window.").append(function).append(" && ").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                js.append(',');
            }
            // JSONObject.quote wraps each value in double quotes and escapes quotes, backslashes
            // and control characters. Arguments therefore always arrive as strings, and null
            // arrives as the literal null.
            js.append(args[i] == null ? "null" : JSONObject.quote(args[i]));
        }
        webView.evaluateJavascript(js.append(");").toString(), null);
    }

    public static void callJSFunctionOnMainThread(final MDWebview webView, final String function, final String... args) {
        // The call is posted to the main looper and runs later, after this method has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callJSFunction(webView, function, args);
            }
        });
    }

    public static void excuteCallback(MDWebview webView, CallbackInfo info) {
        // The arguments are passed in a fixed order: callbackId, data, error.
        callJSFunction(webView, CALLBACK_FUNCTION, info.callbackId, info.data, info.error);
    }

    public static void dispatchEvent(MDWebview webView, String eventName, String data) {
        callJSFunction(webView, EVENT_FUNCTION, eventName, data);
    }
}
