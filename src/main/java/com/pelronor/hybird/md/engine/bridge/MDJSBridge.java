/*
 * Receives page calls on the WebView's bridge thread and passes them on unchanged to the web
 * view's module manager on the main thread.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * The object pages see as window.mdBridge: mdBridge.exec("Module.method", paramsJson, callbackId).
 * The call runs on the main thread; the answer comes back as mdCallback(callbackId, data, error).
 */
public class MDJSBridge {
    public static final String NAME = "mdBridge";
    private final MDWebview webview;

    public MDJSBridge(MDWebview webview) {
        this.webview = webview;
    }

    @JavascriptInterface
    public void exec(final String action, final String params, final String callbackId) {
        // JavascriptInterface methods run on a WebView background thread, so the call is posted to
        // the main looper; exec returns to the page at once, before the module runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webview.getMdModuleManager().exec(action, params, callbackId);
            }
        });
    }
}
