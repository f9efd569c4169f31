/*
 * Two callbacks, each given the activity that stopped or was destroyed.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;

/** Hears activities end. */
public interface ActivityLifecycleListener {
    void onActivityDestroyed(Activity activity);

    void onActivityStopped(Activity activity);
}
