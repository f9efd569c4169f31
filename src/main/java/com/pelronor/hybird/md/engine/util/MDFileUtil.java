package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import java.io.File;

public class MDFileUtil {
    /** Folder of the installed micro-app (config.json, index page): files/widget. */
    public static File getRealseWidgetPath(Context context) {
        return new File(context.getFilesDir(), "widget");
    }
}
