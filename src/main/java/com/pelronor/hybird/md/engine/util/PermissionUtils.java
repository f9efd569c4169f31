/*
 * Asks only for the permissions not yet granted and tells the listener the outcome. One request is
 * tracked at a time in static fields, and onRequestPermissionsResult matches answers to it by
 * request code.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/** Runtime permissions: asks for the missing ones and tells the listener the answer. */
public class PermissionUtils {
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions);
    }

    /**
     * Only one listener is held. A second request made before the first one is answered replaces
     * it, so the first listener is never called.
     */
    private static OnPermissionListener pendingListener;
    private static int pendingCode;

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, the listener is called synchronously and the system
        // is never asked.
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        pendingListener = listener;
        pendingCode = requestCode;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** The activity passes every permission result here; the waiting listener gets its answer. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or arriving when nothing is pending, are ignored, so
        // the activity can pass every result here.
        if (pendingListener == null || requestCode != pendingCode) {
            return;
        }
        OnPermissionListener listener = pendingListener;
        // The field is cleared before the listener runs, so a listener that starts a new request
        // keeps that new pending state.
        pendingListener = null;
        ArrayList<String> denied = new ArrayList<>();
        // Permission names and grant results are paired by index. Only the names whose result is
        // not PERMISSION_GRANTED are reported as denied.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
