/*
 * Process-wide holder for the launch model and an activity lifecycle listener, reached through
 * getInstance(). isShowDebug reads MDConstants.PATH_REALSE at the moment it is called.
 */
package com.pelronor.hybird.md.engine.ui.mob.lunch;

import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;
import com.pelronor.hybird.md.engine.util.MDConstants;

/** Holds the launch model of the micro-app being opened. */
public class LunchModelContainer {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final LunchModelContainer INSTANCE = new LunchModelContainer();
    /**
     * A public field that SplashActivity assigns directly. It stays null until some launcher sets
     * it.
     */
    public ILunchModel lunchModel;
    private ActivityLifecycleListener activityLifecycleListener;

    public static LunchModelContainer getInstance() {
        return INSTANCE;
    }

    /** The debug badge shows when pages run outside the release path. */
    public boolean isShowDebug() {
        // The value is read on each call, so a later change to PATH_REALSE shows up at once.
        return !MDConstants.PATH_REALSE;
    }

    public void setActivityLifecycleListener(ActivityLifecycleListener activityLifecycleListener) {
        this.activityLifecycleListener = activityLifecycleListener;
    }
}
