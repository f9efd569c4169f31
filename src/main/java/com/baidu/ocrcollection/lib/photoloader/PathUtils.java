/*
 * Looks up the DATA column MediaStore keeps for a content Uri, reading only the first row the
 * query returns.
 */
package com.baidu.ocrcollection.lib.photoloader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PathUtils {

    /**
     * The file path MediaStore records for a content Uri, or null when it has no row for it.
     */
    public static String getPath(Context context, Uri uri) {
        // Try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor and an empty one both end in the null return below.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
