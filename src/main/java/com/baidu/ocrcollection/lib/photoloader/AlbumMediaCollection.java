/*
 * onCreate must run before load, binding the application context, the LoaderManager and the
 * callbacks. load passes the album's bucket id to onCreateLoader through the args bundle. The
 * finished cursor holds only image ids and goes straight to the callbacks. onDestroy removes the
 * loader and drops the callbacks.
 */
package com.baidu.ocrcollection.lib.photoloader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Loads the images of one album from MediaStore, newest first, through the activity's
 * LoaderManager.
 */
public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * _ID breaks ties between images with equal modification times. AlbumLoader shares this order,
     * so a folder's cover is the first image of its list.
     */
    static final String ORDER_BY = MediaStore.MediaColumns.DATE_MODIFIED + " DESC, "
            + MediaStore.MediaColumns._ID + " DESC";
    /**
     * Differs from AlbumCollection's id 1 on the same activity LoaderManager.
     */
    private static final int LOADER_ID = 2;
    private static final String ARGS_ALBUM_ID = "args_album_id";

    private Context context;
    private LoaderManager loaderManager;
    private AlbumMediaCallbacks callbacks;

    public void onCreate(FragmentActivity activity, AlbumMediaCallbacks callbacks) {
        context = activity.getApplicationContext();
        loaderManager = LoaderManager.getInstance(activity);
        this.callbacks = callbacks;
    }

    public void onDestroy() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(LOADER_ID);
        }
        // Once callbacks is null, late results are dropped.
        callbacks = null;
    }

    /**
     * Loads the album's images; reload queries again even when a loader for them already exists.
     */
    public void load(Album target, boolean reload) {
        Bundle args = new Bundle();
        // The "all images" album sends a null id, which leaves the query unfiltered.
        args.putString(ARGS_ALBUM_ID, target.isAll() ? null : target.getId());
        // initLoader ignores new args when the loader already exists, so switching to another
        // album needs reload true, which makes restartLoader query with the new id.
        if (reload) {
            loaderManager.restartLoader(LOADER_ID, args, this);
        } else {
            loaderManager.initLoader(LOADER_ID, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // load always passes a bundle, so args is never null on this path.
        String bucketId = args.getString(ARGS_ALBUM_ID);
        // Only _ID is queried, newest first; a folder album is filtered by bucket id through a
        // bound argument.
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                bucketId == null ? null : MediaStore.Images.ImageColumns.BUCKET_ID + "=?",
                bucketId == null ? null : new String[]{bucketId}, ORDER_BY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (callbacks != null) {
            callbacks.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (callbacks != null) {
            callbacks.onAlbumMediaReset();
        }
    }

    public interface AlbumMediaCallbacks {
        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }
}
