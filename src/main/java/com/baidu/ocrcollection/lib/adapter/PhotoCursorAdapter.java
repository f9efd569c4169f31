package com.baidu.ocrcollection.lib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ocrcollection.lib.R;
import com.baidu.ocrcollection.lib.photoloader.Item;
import com.baidu.ocrcollection.lib.photoloader.PathUtils;
import com.baidu.ocrcollection.lib.utils.DisplayUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * selectList is the caller's list and is changed in place on each click, so the caller sees
 * selections without a callback.
 */
public class PhotoCursorAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {
    private final List<String> selectList;
    /**
     * With the default 0, any click that would add a photo is rejected until setMaxSize is called.
     */
    private int maxSize = 0;
    private int corner;
    private int imageSize;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private ItemClickListener listener;

    public PhotoCursorAdapter(List<String> selectList) {
        super(null);
        this.selectList = selectList;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public int getItemViewType(int position, Cursor cursor) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._tool_item_photo_pick, parent, false);
        return new MediaViewHolder(view);
    }

    /**
     * This is computed once and cached, so a later change in screen width is not picked up. Three
     * columns with no spacing: 1080 px wide gives 360 px per cell.
     */
    private int getImageResize(Context context) {
        if (imageSize == 0) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int spacing = 0;
            int spanCount = 3;
            int availableWidth = screenWidth - spacing * (spanCount - 1);
            imageSize = availableWidth / spanCount;
        }
        return imageSize;
    }

    private int getCorner(Context context) {
        // Zero marks the value as not yet computed. The dp-to-pixel conversion needs a Context,
        // which is only available at bind time.
        if (corner == 0) {
            corner = DisplayUtil.dp2px(context, 5);
        }
        return corner;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        MediaViewHolder viewHolder = (MediaViewHolder) holder;

        Item item = Item.valueOf(cursor);
        // These two calls are made only to fill imageSize and corner, which the options below
        // read.
        getImageResize(viewHolder.root.getContext());
        getCorner(viewHolder.root.getContext());
        RequestOptions options = new RequestOptions()
                .override(imageSize, imageSize)
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(corner)))
                .placeholder(R.drawable._tool_ic_pic)
                .error(R.drawable._tool_ic_pic);
        Glide.with(viewHolder.ivImg)
                .setDefaultRequestOptions(options)
                .load(item.getContentUri())
                .thumbnail(0.5f)
                .into(viewHolder.ivImg);

        // Selection is matched by file path, not by content URI, so selectList must hold paths.
        String path = PathUtils.getPath(viewHolder.root.getContext(), item.getContentUri());
        viewHolder.ivSelect.setSelected(selectList.contains(path));
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = viewHolder.ivSelect.isSelected();
                // This is the count after the toggle. With 9 selected, tapping an unselected cell
                // gives 10.
                int size = selected ? selectList.size() - 1 : selectList.size() + 1;
                // The listener is told the new count before the limit check, so it also hears
                // counts that are then rejected.
                if (listener != null) {
                    listener.updateSize(size);
                }
                boolean enable = size <= maxSize;
                if (!enable) {
                    // 已达到最大限度
                    return;
                }
                if (selectList.contains(path)) {
                    selectList.remove(path);
                } else {
                    selectList.add(path);
                }
                // The checkmark is flipped only after the list changes, keeping the view and
                // selectList in step.
                viewHolder.ivSelect.setSelected(!selected);
            }
        });
    }

    public interface ItemClickListener {
        void updateSize(int size);
    }

    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout root;
        private final ImageView ivSelect;
        private final ImageView ivImg;

        MediaViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.rl_root);
            ivSelect = (ImageView) view.findViewById(R.id.iv_selected);
            ivImg = (ImageView) view.findViewById(R.id.iv_photo);
        }
    }
}
