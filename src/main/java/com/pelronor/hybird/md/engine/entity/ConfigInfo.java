/*
 * Plain public fields with no logic: display settings sit in AppSetting, and identity and version
 * in AppInfo.
 */
package com.pelronor.hybird.md.engine.entity;

/** The micro-app's config.json. */
public class ConfigInfo {
    /** The index page, relative to the widget folder or a full URL. */
    public String defaultSrc;
    /** Start data of the micro-app. */
    public String appParam;
    public AppSetting appSetting;
    public AppInfo appInfo;

    public static class AppSetting {
        public boolean debugMode;
        /** unknown, portrait, portraitUpsideDown, landscapeLeft or landscapeRight. */
        public String appOrientation;
        /** Background colour of the frames, e.g. #ffffff. */
        public String frameBackground;
        public boolean statusBarAppearance;
        public String statusBarColor;
        public boolean navigationBarTransparent;
        public boolean fullScreen;
    }

    public static class AppInfo {
        /** Version of the widget; it is installed again when it differs from the app's version. */
        public String version;
        public String appuid;
        public String useruid;
    }
}
