/*
 * Turns page events into engine notifications. A finished page sends a local broadcast and calls
 * the hosting activity's pageFinished. A main-frame error calls onPageLoadError.
 */
package com.pelronor.hybird.md.engine.webview;

import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelronor.hybird.md.engine.ui.BaseLoadedFinish;

/** Tells the engine when a page has finished (local broadcast + the activity) or failed. */
public class MDWebviewClient extends WebViewClient {
    public static final String ONWEBVIEWFINISHED = "com.pelronor.hybird.md.engine.ONWEBVIEWFINISHED";

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Every finished page sends the broadcast, not only the first one.
        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent(ONWEBVIEWFINISHED));
        // The cast needs the view to be an MDWebview whose activity was set to a BaseLoadedFinish.
        // Otherwise it throws a ClassCastException or a NullPointerException.
        activityOf(view).pageFinished();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors from subresources such as images are ignored. Only a failed main document reaches
        // the activity.
        if (request.isForMainFrame()) {
            activityOf(view).onPageLoadError();
        }
    }

    private static BaseLoadedFinish activityOf(WebView view) {
        return (BaseLoadedFinish) ((MDWebview) view).getActivity();
    }
}
