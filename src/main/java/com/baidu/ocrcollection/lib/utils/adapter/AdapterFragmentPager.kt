/*
 * Feeds a ViewPager2 with two fixed pages, scan and capture, obtained once in the constructor from
 * each fragment's getInstance and kept in a SparseArray keyed by page index.
 */
package com.baidu.ocrcollection.lib.utils.adapter

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.baidu.ocrcollection.lib.fragment.BaseFragment
import com.baidu.ocrcollection.lib.fragment.CaptureFragment
import com.baidu.ocrcollection.lib.fragment.ScanFragment

class AdapterFragmentPager(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    val fragments: SparseArray<BaseFragment>

    init {
        this.fragments = SparseArray()
        fragments.put(PAGE_SCAN, ScanFragment.getInstance())
        fragments.put(PAGE_CAPTURE, CaptureFragment.getInstance())
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance for position rather than creating a fragment. Keys 0 and 1
        // are the only entries, so the item count is 2.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size()
    }

    companion object {
        const val PAGE_SCAN = 0
        const val PAGE_CAPTURE = 1
    }
}
