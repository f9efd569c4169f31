/*
 * Loads the installed micro-app's config.json into a ConfigInfo with the shared Gson.
 * decodeInputStream reads a whole stream as UTF-8 and closes it.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.pelronor.hybird.md.engine.debug.MyLog;
import com.pelronor.hybird.md.engine.entity.ConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MDConfigLoad {
    /** The installed micro-app's config.json, or null when it is missing or no valid config. */
    public static ConfigInfo loadConfigInfo(Context context) {
        // The path is fixed: files/widget/config.json under the app's private storage.
        File config = new File(MDFileUtil.getRealseWidgetPath(context), "config.json");
        try {
            // A missing file makes FileInputStream throw FileNotFoundException, which is an
            // IOException. A malformed file raises a Gson JsonParseException. Both end in the
            // catch below.
            return MDGsonUtil.getInstance().fromJson(decodeInputStream(new FileInputStream(config)), ConfigInfo.class);
        } catch (IOException | JsonParseException e) {
            MyLog.log("MDConfigLoad", 0, "config.json: " + e, 0);
            return null;
        }
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String decodeInputStream(InputStream is) throws IOException {
        // try-with-resources closes the stream even when a read throws, which is why the method
        // takes ownership of the stream it is given.
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1, so any length works.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once all bytes are in. A multi-byte UTF-8 character split across
            // two chunks is therefore never broken.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
