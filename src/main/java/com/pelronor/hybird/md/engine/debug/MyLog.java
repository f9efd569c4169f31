/*
 * Sends every line to Logcat and, when the flag is set and MDResourcesUtil has a context, also
 * appends it to a file.
 */
package com.pelronor.hybird.md.engine.debug;

import android.util.Log;

import com.pelronor.hybird.md.engine.util.MDResourcesUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The engine's log; with MYLOG_WRITE_TO_FILE on, lines also go to files/mdlog.txt. */
public class MyLog {
    public static boolean MYLOG_WRITE_TO_FILE = false;

    /** type 0 logs an error, any other type a debug line. */
    public static void log(String tag, int type, String msg, int level) {
        // A null or empty tag falls back to MDEngine.
        String t = tag == null || tag.isEmpty() ? "MDEngine" : tag;
        if (type == 0) {
            Log.e(t, String.valueOf(msg));
        } else {
            Log.d(t, String.valueOf(msg));
        }
        if (MYLOG_WRITE_TO_FILE && MDResourcesUtil.getContext() != null) {
            // Opened in append mode for each line and closed right after, so the line is on disk
            // once log returns.
            try (FileWriter writer = new FileWriter(new File(MDResourcesUtil.getContext().getFilesDir(), "mdlog.txt"), true)) {
                writer.write(t + ": " + msg + "\n");
            } catch (IOException e) {
                // A write failure is only logged, never thrown to the caller.
                Log.e(t, "log file", e);
            }
        }
    }
}
