/*
 * Feeds a view pager with fragments from a list of native pages: position n shows the fragment of
 * the nth entry, and the page count follows the list size, with a null list counting as zero.
 */
package com.pelronor.hybird.md.engine.window.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelronor.hybird.md.engine.window.IFrameGroupNativePage;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    List<IFrameGroupNativePage> framesList;

    public FragmentAdapter(FragmentManager fm, List<IFrameGroupNativePage> framesList) {
        super(fm);
        this.framesList = framesList;
    }

    @Override
    public Fragment getItem(int position) {
        return framesList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return framesList == null ? 0 : framesList.size();
    }

}
