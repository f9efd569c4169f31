/*
 * Wraps one MDWebview filling the frame and registers it in MDConstants.webviewList on
 * construction. Page loads resolve relative URLs through MDWebPathUtil. destory must be called to
 * unregister and destroy the web view.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.ui.mob.MobActivity;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDJSExecutor;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;

/** A frame's browser: a container holding the frame's MDWebview. */
public class MDBrowser extends FrameLayout {
    private final MDWebview mdWebview;

    public MDBrowser(Activity activity) {
        super(activity);
        // The activity is handed to the web view so MDWebviewClient can report page loads back to
        // it.
        mdWebview = new MDWebview(activity);
        mdWebview.setActivity(activity);
        addView(mdWebview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registered here so activity results reach this web view's modules. destory removes it
        // again.
        MDConstants.webviewList.add(mdWebview);
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }

    /** Loads wp.realUrl, or wp.url taken relative to the current page (or the widget folder). */
    public void loadPage(WindowParam wp) {
        // A resolved realUrl is used as given. Otherwise url is resolved against the page shown
        // now, so the same relative url can load different files after navigation.
        String url = wp.realUrl != null ? wp.realUrl : MDWebPathUtil.getUrlNativePath(getContext(), wp.url, mdWebview.getUrl());
        mdWebview.loadUrl(url);
    }

    public void reloadPage() {
        mdWebview.reload();
    }

    /** The frame is shown: its page loads now if it has none yet. */
    public void select(WindowParam wp) {
        // getUrl is null until something has loaded, so only the first select loads the page and
        // later selects keep the current one.
        if (mdWebview.getUrl() == null) {
            loadPage(wp);
        }
    }

    /** Stops the page and leaves the frame blank, without history. */
    public void closePage() {
        // Stopping first keeps an unfinished load from replacing the blank page. clearHistory runs
        // after loadUrl so canGoBack cannot lead back to the closed page.
        mdWebview.stopLoading();
        mdWebview.loadUrl("about:blank");
        mdWebview.clearHistory();
    }

    public boolean canGoBack() {
        return mdWebview.canGoBack();
    }

    public void goBack() {
        mdWebview.goBack();
    }

    public boolean canGoForward() {
        return mdWebview.canGoForward();
    }

    /** Goes forward in the history; param is not used by the web view. */
    public void goForward(String param) {
        mdWebview.goForward();
    }

    /** Attributes: bgColor (#rrggbb). */
    public void setAttr(JSONObject attrJo) {
        if (attrJo.has("bgColor")) {
            // Color.parseColor throws IllegalArgumentException for an unknown colour string, and
            // this method does not catch it.
            mdWebview.setBackgroundColor(Color.parseColor(attrJo.optString("bgColor")));
        }
    }

    public void excuteCallback(CallbackInfo cbi) {
        MDJSExecutor.excuteCallback(mdWebview, cbi);
    }

    /** Cleans the web view's modules and destroys it. */
    public void destory() {
        // Destroys the web view and then removes it from the shared list;
        // MDBrowserCache.removeCacheMDBrowser calls this method.
        MobActivity.destroyWebview(mdWebview);
        MDConstants.webviewList.remove(mdWebview);
    }

    public void dispatchEvent(String eventName, String event) {
        MDJSExecutor.dispatchEvent(mdWebview, eventName, event);
    }
}
