/*
 * Installs the bundled micro-app synchronously through MDZipUtil.unzip and reports the outcome to
 * the ICheckUpdateWidget it was given. It keeps that callback and the isFirst flag so the retry
 * button can run the same install again. The cover is one full-screen view at most, added to a
 * parent frame and removed by dismissCover. loadConfigInfo reads the installed config.json through
 * MDConfigLoad. destroy drops the callback and the cover.
 */
package com.pelronor.hybird.md.engine.ui.mob.lunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.zip.MDZipUtil;

/**
 * Launch model of the micro-app bundled in assets/widget.zip: installs it (when its version
 * differs from the app's), covers the screen with the app's name until the first page has loaded.
 */
public class LocalWidgetLunchModel implements ILunchModel {
    /** LunchModelTypeWhat of this model. */
    public static final int TYPE = 1;

    /**
     * The application context from initModel. checkoutUpdate and loadConfigInfo need it, so
     * initModel must run before them; otherwise unzip and the config load get null.
     */
    private Context context;
    /**
     * Kept from the last checkoutUpdate so the retry button can repeat that call with the same
     * callback.
     */
    private ICheckUpdateWidget callback;
    /**
     * Kept with the callback for the same reason: a retry reports the same first-load flag.
     */
    private boolean isFirst;
    /**
     * The cover currently shown, or null when there is none. It is the only view that
     * showDownloadFailBtn adds to.
     */
    private LinearLayout cover;

    @Override
    public void initModel(Application application, Activity activity, Intent intent) {
        this.context = application;
    }

    @Override
    public void checkoutUpdate(ICheckUpdateWidget callback, boolean isFirst) {
        this.callback = callback;
        this.isFirst = isFirst;
        callback.startLoad();
        // The unzip runs on the calling thread, so on the main thread the UI waits until it
        // finishes. Success is always reported as status 0, meaning "ready, load the index".
        if (MDZipUtil.unzip(context)) {
            callback.loadSuccess(0, isFirst);
        } else {
            callback.loadError();
        }
    }

    @Override
    public ConfigInfo loadConfigInfo() {
        return MDConfigLoad.loadConfigInfo(context);
    }

    @Override
    public void showCoverLayout(Activity activity, FrameLayout parent) {
        // Any earlier cover is removed first, so repeated calls never stack covers on top of each
        // other.
        dismissCover(activity);
        cover = new LinearLayout(activity);
        cover.setOrientation(LinearLayout.VERTICAL);
        cover.setGravity(Gravity.CENTER);
        cover.setBackgroundColor(Color.WHITE);
        // A clickable cover takes every touch, so the page loading underneath cannot be tapped
        // through it.
        cover.setClickable(true);
        TextView name = new TextView(activity);
        // Shows the app's label as the package manager resolves it, not a name taken from the
        // micro-app's config.
        name.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        name.setTextSize(20);
        cover.addView(name);
        parent.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismissCover(Activity activity) {
        // The parent check lets dismissCover run safely when no cover exists or it was already
        // detached. The field is cleared in every case.
        if (cover != null && cover.getParent() != null) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        cover = null;
    }

    @Override
    public View getCloseView(final Activity activity) {
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return close;
    }

    /** A retry button on the cover that installs again. */
    @Override
    public void showDownloadFailBtn() {
        // There is nowhere to put a button without a cover, and nothing to retry before
        // checkoutUpdate has stored a callback, so the call does nothing then.
        if (cover == null || callback == null) {
            return;
        }
        final Button retry = new Button(cover.getContext());
        retry.setText("重新加载");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button removes itself before retrying. A failed retry can then add one fresh
                // button without leaving the old one in place.
                cover.removeView(retry);
                checkoutUpdate(callback, isFirst);
            }
        });
        cover.addView(retry);
    }

    @Override
    public void showOpenMAppFailDialog(final Activity activity) {
        // The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(activity)
                .setMessage("微应用打开失败")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> activity.finish())
                .show();
    }

    /** Nothing downloads: the micro-app comes with the app. */
    @Override
    public void downloadPause() {
    }

    @Override
    public void destroy() {
        // Drops the references so the model no longer holds the cover's activity or the callback.
        cover = null;
        callback = null;
    }
}
