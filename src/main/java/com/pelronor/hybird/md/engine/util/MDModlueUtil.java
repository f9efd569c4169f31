/*
 * Module helpers: log writes through MyLog under the "MDModule" tag, and getRealFilePath maps page
 * path schemes to file-system paths.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.pelronor.hybird.md.engine.debug.MyLog;

import java.io.File;

/** Helpers for page modules. */
public class MDModlueUtil {
    public static void log(String msg) {
        MyLog.log("MDModule", 1, msg, 0);
    }

    /**
     * The file a page path names: widget://x is in the installed widget, fs://x in the app's files,
     * file://x and plain paths are taken as they are.
     */
    public static String getRealFilePath(String path, Context context) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("widget://")) {
            return new File(MDFileUtil.getRealseWidgetPath(context), path.substring(9)).getPath();
        }
        if (path.startsWith("fs://")) {
            return new File(context.getFilesDir(), path.substring(5)).getPath();
        }
        if (path.startsWith("file://")) {
            return path.substring(7);
        }
        return path;
    }
}
