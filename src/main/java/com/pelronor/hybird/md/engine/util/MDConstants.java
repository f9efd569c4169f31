/*
 * Mutable static fields that live as long as the process. Any class may read or write them, and
 * nothing here synchronizes access. webviewList only lets go of web views that are removed from
 * it; MDBrowser adds on creation and removes in destory.
 */
package com.pelronor.hybird.md.engine.util;

import android.app.Activity;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.ArrayList;
import java.util.HashMap;

/** The engine's shared settings and state. */
public class MDConstants {
    /** True when the app was opened from the app loader (management console). */
    public static boolean ISAPPLOADER = false;
    /** True when pages run from the installed (release) widget folder. */
    public static boolean PATH_REALSE = true;
    /** Orientation asked for by the app ("appOrientation") and by each window name. */
    public static HashMap<String, Integer> orientationMap = new HashMap<>();
    /** Background colour of the frames, from appSetting.frameBackground. */
    public static String FRAME_BACKGROUNDCOLOR = null;
    public static Activity mActivity;
    /** The web views alive in the app; activity results go to their modules. */
    public static ArrayList<MDWebview> webviewList = new ArrayList<>();
}
