/*
 * An immutable view of one album row, built by valueOf from the current row of the cursor that
 * AlbumLoader builds. The COLUMN_ names are shared with that loader so both sides agree.
 * AlbumMediaCollection reads the id and isAll to choose which images to query.
 */
package com.baidu.ocrcollection.lib.photoloader;

import android.database.Cursor;
import android.net.Uri;

/**
 * One row of the album cursor that AlbumCollection loads: the "all images" album first, then one
 * album per image folder (MediaStore bucket).
 */
public class Album {
    /**
     * Album id of the "all images" row; folder albums carry their MediaStore bucket id.
     */
    static final String ALBUM_ID_ALL = "all";
    /**
     * These are the column names of AlbumLoader's MatrixCursor, so renaming one must change both
     * sides.
     */
    static final String COLUMN_BUCKET_ID = "bucket_id";
    static final String COLUMN_DISPLAY_NAME = "bucket_display_name";
    static final String COLUMN_COVER_URI = "cover_uri";
    static final String COLUMN_COUNT = "count";

    private final String id;
    private final Uri coverUri;
    private final String displayName;
    private final int count;

    private Album(String id, Uri coverUri, String displayName, int count) {
        this.id = id;
        this.coverUri = coverUri;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Reads the cursor's current row.
     */
    public static Album valueOf(Cursor cursor) {
        // An album list without images has only the "all images" row, with no cover.
        String cover = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_COVER_URI));
        // getColumnIndexOrThrow throws IllegalArgumentException when any of the four columns is
        // missing from the cursor.
        return new Album(
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BUCKET_ID)),
                cover == null ? null : Uri.parse(cover),
                cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DISPLAY_NAME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_COUNT)));
    }

    /**
     * Package-private; AlbumMediaCollection.load uses it as the bucket filter.
     */
    String getId() {
        return id;
    }

    boolean isAll() {
        // The constant is the receiver, so a null id gives false rather than an exception.
        return ALBUM_ID_ALL.equals(id);
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCount() {
        return count;
    }
}
