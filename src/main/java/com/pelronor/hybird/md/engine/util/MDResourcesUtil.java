/*
 * Keeps one application context for resource lookups by name within the app's own package.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Resources of the app's package by name, and the app's version; init(context) comes first. */
public class MDResourcesUtil {
    private static Context context;

    public static void init(Context ctx) {
        // The application context is stored, so an activity passed in is not kept alive by this
        // static field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int getResStyleID(String name) {
        return getId(name, "style");
    }

    public static int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getResIdID(String name) {
        return getId(name, "id");
    }

    public static int getResDrawableID(String name) {
        return getId(name, "drawable");
    }

    /** versionName of the app. */
    public static String getPackageVersion() {
        try {
            // Returns null if the package manager cannot find the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static int getId(String name, String type) {
        // Each lookup dereferences the static context, so init must run first;
        // MDMainActivity.onCreate does that. getIdentifier returns 0 when no resource has that
        // name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
