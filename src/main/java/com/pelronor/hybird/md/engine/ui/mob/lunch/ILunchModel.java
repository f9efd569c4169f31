/*
 * The single active implementation sits in LunchModelContainer.lunchModel. LocalWidgetLunchModel
 * shows the order of calls: initModel keeps a context, checkoutUpdate installs and reports through
 * the callback, and showCoverLayout and dismissCover frame the first load. showDownloadFailBtn
 * retries, and destroy drops the references it holds.
 */
package com.pelronor.hybird.md.engine.ui.mob.lunch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.entity.ConfigInfo;

/** How a micro-app is got ready and shown while MobActivity opens it. */
public interface ILunchModel {
    void initModel(Application application, Activity activity, Intent intent) throws Exception;

    /** Installs or updates the micro-app and tells the callback. */
    void checkoutUpdate(ICheckUpdateWidget callback, boolean isFirst);

    /** The installed micro-app's config, or null. */
    ConfigInfo loadConfigInfo();

    void showCoverLayout(Activity activity, FrameLayout parent);

    void dismissCover(Activity activity);

    View getCloseView(Activity activity);

    void showDownloadFailBtn();

    void showOpenMAppFailDialog(Activity activity);

    void downloadPause();

    void destroy();
}
