/*
 * Gives each module the context and web view it was made with, plus helpers for answering pages,
 * asking for permissions and starting screens. Subclasses add public methods taking (params,
 * callbackId) and answer through excuteCallback or excuteCallbackOnMainThread. onActivityResult
 * and clean are empty hooks that subclasses override.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.ui.mob.MobActivity;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDJSExecutor;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * Base of the page modules. The module manager of a web view creates one instance per module name
 * and calls its public (String params, String callbackId) methods; answers go back to that web
 * view's page through excuteCallback.
 */
public class MDModule {
    /**
     * setPermiss and startActivityForResult cast it to Activity, so it must be one;
     * MDModuleManager passes the web view's activity.
     */
    protected Context mContext;
    private final MDWebview mWebview;

    public MDModule(Context context, MDWebview webview) {
        this.mContext = context;
        this.mWebview = webview;
    }

    /** Hands the callback to the page at once, on the calling thread. */
    public void excuteCallback(CallbackInfo callbackInfo) {
        MDJSExecutor.excuteCallback(mWebview, callbackInfo);
    }

    /** Hands the callback to the page from the main thread. */
    public void excuteCallbackOnMainThread(final CallbackInfo callbackInfo) {
        // Posting defers the callback even when already on the main thread; it runs after the
        // current message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                excuteCallback(callbackInfo);
            }
        });
    }

    /** Asks for the permissions; the listener hears the answer (at once when all are granted). */
    public void setPermiss(String[] permissions, PermissionUtils.OnPermissionListener listener) {
        // Every module uses MobActivity's request code for this request.
        PermissionUtils.requestPermissions((Activity) mContext, MobActivity.permissionRequestWhat, permissions, listener);
    }

    /** Tells the user which permissions are missing. */
    public void showPermissionDialog(String permissionNames, String message) {
        // The message joins the permission names and the message text with no separator.
        new AlertDialog.Builder(mContext)
                .setTitle("权限申请")
                .setMessage("请在设置中开启" + permissionNames + message)
                .setPositiveButton("确定", null)
                .show();
    }

    /** Starts a screen from the page's activity; its result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    /** Gets the results of the activity's screens (MDMainActivity passes every one on). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called when the module's web view is destroyed. */
    public void clean() {
    }
}
