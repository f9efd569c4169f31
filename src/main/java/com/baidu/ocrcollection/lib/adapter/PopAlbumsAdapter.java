package com.baidu.ocrcollection.lib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocrcollection.lib.R;
import com.baidu.ocrcollection.lib.photoloader.Album;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class PopAlbumsAdapter extends CursorAdapter {
    /**
     * The album cursor is supplied by the caller. This adapter only reads the current row in
     * bindView.
     */
    public PopAlbumsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public PopAlbumsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout._tool_item_directory, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Album album = Album.valueOf(cursor);
        TextView tvDirName = (TextView) view.findViewById(R.id.tv_dir_name);
        tvDirName.setText(album.getDisplayName());
        TextView tvDirCount = (TextView) view.findViewById(R.id.tv_dir_count);
        tvDirCount.setText(String.valueOf(album.getCount()));
        ImageView ivDirCover = (ImageView) view.findViewById(R.id.iv_dir_cover);
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .dontTransform()
                .override(800, 800)
                .placeholder(R.drawable._tool_ic_pic)
                .error(R.drawable._tool_ic_pic);
        Glide.with(ivDirCover)
                .load(album.getCoverUri())
                .apply(options)
                .thumbnail(0.1f)
                .into(ivDirCover);
    }
}
