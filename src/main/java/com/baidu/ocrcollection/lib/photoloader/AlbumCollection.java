/*
 * onCreate must run first, binding the application context, the activity's LoaderManager and the
 * callbacks. loadAlbums then starts or reattaches the loader, whose AlbumLoader turns a MediaStore
 * image query into a cursor of album rows readable by Album.valueOf. Finished and reset cursors go
 * straight to the callbacks. currentSelection is only an index kept for the caller, saved to and
 * restored from the instance state bundle. onDestroy drops both the loader and the callbacks.
 */
package com.baidu.ocrcollection.lib.photoloader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the album list from MediaStore through the activity's LoaderManager and keeps which album
 * is selected, also across saved instance state.
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Differs from AlbumMediaCollection's id 2, since both register with the same activity's
     * LoaderManager.
     */
    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    private Context context;
    private LoaderManager loaderManager;
    private AlbumCallbacks callbacks;
    private int currentSelection;

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        // The application context keeps the loader from holding on to the activity.
        context = activity.getApplicationContext();
        loaderManager = LoaderManager.getInstance(activity);
        this.callbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // On a first launch the bundle is null and the selection stays 0, the "all images" row.
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        // Once callbacks is null, late loader results are dropped.
        callbacks = null;
    }

    public void loadAlbums() {
        // initLoader reuses an existing loader and its last cursor, for example after a
        // configuration change, instead of querying again.
        loaderManager.initLoader(LOADER_ID, null, this);
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AlbumLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callbacks != null) {
            callbacks.onAlbumLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onAlbumReset();
        }
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    /**
     * Queries every image, newest first, and folds the rows into albums: "all images" first, then
     * one per folder in the order of its newest image, each with its count and newest image as
     * cover.
     */
    private static class AlbumLoader extends CursorLoader {
        /**
         * Row layout of the returned cursor; every row added below must follow this column order.
         */
        private static final String[] COLUMNS = {BaseColumns._ID, Album.COLUMN_BUCKET_ID,
                Album.COLUMN_DISPLAY_NAME, Album.COLUMN_COVER_URI, Album.COLUMN_COUNT};

        AlbumLoader(Context context) {
            // Projection order matters: indices 1 and 2 below read the bucket id and the bucket
            // display name.
            super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                    null, null, AlbumMediaCollection.ORDER_BY);
        }

        @Override
        public Cursor loadInBackground() {
            // Insertion order is kept, and because images arrive newest first, folders end up
            // ordered by their newest image.
            Map<String, Object[]> folders = new LinkedHashMap<>();
            String allCover = null;
            int total = 0;
            // Runs the MediaStore query; a null result still yields the single "all images" row.
            Cursor images = super.loadInBackground();
            if (images != null) {
                try {
                    while (images.moveToNext()) {
                        // The first image seen in a folder is its newest, so it becomes the
                        // folder's cover.
                        String cover = Item.valueOf(images).getContentUri().toString();
                        String bucketId = images.getString(1);
                        Object[] folder = folders.get(bucketId);
                        if (folder == null) {
                            // Row ids count from 1 in folder order, leaving 0 to the "all images"
                            // row. For images newest first A in bucket x, B in y and C in x: x
                            // gets id 1, cover A and count 2; y gets id 2, cover B and count 1.
                            folder = new Object[]{folders.size() + 1, bucketId, images.getString(2), cover, 0};
                            folders.put(bucketId, folder);
                        }
                        // Column 4 holds the running image count of the folder.
                        folder[4] = (int) folder[4] + 1;
                        // The overall newest image covers "all images"; for the example above its
                        // cover is A and its count is 3.
                        if (allCover == null) {
                            allCover = cover;
                        }
                        total++;
                    }
                } finally {
                    // Only the folded MatrixCursor leaves this method, so the query cursor is
                    // closed here.
                    images.close();
                }
            }
            MatrixCursor albums = new MatrixCursor(COLUMNS);
            // Added even with no images, in which case its cover is null and its count 0.
            albums.addRow(new Object[]{0, Album.ALBUM_ID_ALL, "所有图片", allCover, total});
            for (Object[] folder : folders.values()) {
                albums.addRow(folder);
            }
            return albums;
        }
    }
}
