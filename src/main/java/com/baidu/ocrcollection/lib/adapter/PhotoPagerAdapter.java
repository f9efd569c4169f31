package com.baidu.ocrcollection.lib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.baidu.ocrcollection.lib.R;
import com.baidu.ocrcollection.lib.model.ImageInfo;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class PhotoPagerAdapter extends PagerAdapter {

    private final List<ImageInfo> imageInfos;
    private final RequestManager mGlide;

    public PhotoPagerAdapter(RequestManager glide, List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
        this.mGlide = glide;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout._tool_item_photo_pre_view, container, false);
        ImageView ivPager = (ImageView) view.findViewById(R.id.iv_pager);
        // Throws if the crop path is null, rather than loading nothing.
        ImageInfo imageInfo = imageInfos.get(position);
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .placeholder(R.drawable._tool_ic_pic)
                .error(R.drawable._tool_ic_pic);
        mGlide.setDefaultRequestOptions(options)
                .load(new File(Objects.requireNonNull(imageInfo.getCropBitmapPath())))
                .into(ivPager);
        // 需要手工添加到父容器中
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return imageInfos.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, which is why isViewFromObject
        // compares identity.
        View view = (View) object;
        container.removeView(view);
        // Clearing the request stops a pending load from writing into a view that has already left
        // the pager.
        mGlide.clear(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // 需要对ViewPager进行刷新，这样才会回收掉已经删除的页面
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
