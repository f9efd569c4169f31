/*
 * Always returns false without looking for anything, so no caller ever sees an update.
 */
package com.yinhia.hybird.md.engine.apploader;

/** The app loader's update check (reached only from MobActivity's unused handleLoadConfigInfo). */
public class MdAppLoader {
    public static boolean checkUpdate() {
        return false;
    }
}
