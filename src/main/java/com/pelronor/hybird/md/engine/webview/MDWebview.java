/*
 * A WebView with JavaScript and file access on. It exposes an MDJSBridge to pages and reports page
 * loads through MDWebviewClient. Each instance owns its own MDModuleManager. MDWebviewClient needs
 * setActivity to be called with a BaseLoadedFinish before any page finishes.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.MDJSBridge;
import com.pelronor.hybird.md.engine.bridge.MDModuleManager;

/** The engine's web view: JavaScript on, the module bridge as window.mdBridge, MDWebviewClient. */
public class MDWebview extends WebView {
    /**
     * Set by destroy, so other code can check whether this view was destroyed.
     */
    public boolean isDestory = false;
    private Activity activity;
    /**
     * Each web view has its own module manager, so modules are separate for every page.
     */
    private final MDModuleManager mdModuleManager = new MDModuleManager(this);

    public MDWebview(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public MDWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // The bridge is registered under MDJSBridge.NAME before any page loads, so scripts on the
        // first page can already reach it.
        addJavascriptInterface(new MDJSBridge(this), MDJSBridge.NAME);
        setWebViewClient(new MDWebviewClient());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public MDModuleManager getMdModuleManager() {
        return mdModuleManager;
    }

    @Override
    public void destroy() {
        // The flag is set before the platform destroy, so it is already true while that destroy
        // runs.
        isDestory = true;
        super.destroy();
    }
}
