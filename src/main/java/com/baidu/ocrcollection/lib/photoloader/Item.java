/*
 * Wraps one MediaStore image id as its content Uri: valueOf reads the _ID column of the cursor's
 * current row, and the constructor appends that id to the external images Uri.
 */
package com.baidu.ocrcollection.lib.photoloader;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image row of the cursor that AlbumMediaCollection loads.
 */
public class Item {
    private final Uri contentUri;

    private Item(long id) {
        contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Reads the cursor's current row.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }

    public Uri getContentUri() {
        return contentUri;
    }
}
