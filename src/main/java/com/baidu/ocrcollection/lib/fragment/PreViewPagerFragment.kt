/*
 * Pages through the images in AppCache's shared imageInfoList with a ViewPager. It shows a
 * position/total counter and each image's type label. The view is inflated once and reused, so
 * initView and initListener run only on the first onCreateView. index starts from the
 * CURRENT_INDEX argument, follows page selection and can be set from outside through updateIndex.
 * onResume and the edit button then use index to choose the page and the image to crop. The host
 * activity must be an EditActivity, because both onResume and the edit button cast to it.
 */
package com.baidu.ocrcollection.lib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.adapter.PhotoPagerAdapter
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.view.EditActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class PreViewPagerFragment : BaseFragment() {
    private lateinit var mGlideRequestManager: RequestManager
    private var viewPagerAdapter: PhotoPagerAdapter? = null
    private lateinit var viewPager: ViewPager
    lateinit var binding: View
    private var index: Int = 0
    var listener: OnGlobalLayoutListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning the cached view stops the adapter and listeners from being attached a second
        // time when the view is created again.
        if (this::binding.isInitialized) {
            return binding
        }

        binding = inflater.inflate(R.layout._tool_image_preview_fragment, null)
        initView()
        initListener()
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so the request manager is ready when initView builds
        // the adapter.
        mGlideRequestManager = Glide.with(this)
        TAG = PreViewPagerFragment::class.java.simpleName
    }

    private fun initView() {
        viewPager = binding.findViewById(R.id.view_pager)
        viewPagerAdapter = PhotoPagerAdapter(mGlideRequestManager, AppCache.instance.imageInfoList)
        // Keeps up to five pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = viewPagerAdapter
        val args = arguments
        if (args != null) {
            // Only the field is set here, and onResume moves the pager to this page with
            // setCurrentItem.
            index = args.getInt(CURRENT_INDEX)
        }
    }

    private fun initListener() {
        binding.findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                requireActivity().onBackPressed()
            }
        })
        // setDisplayTip reads the list at index directly, so the list must not be empty and index
        // must be within range.
        setDisplayTip(index)
        viewPager.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps index matched to the visible page, so the edit button and onResume act on
                // the page the user sees.
                index = position
                setDisplayTip(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        binding.findViewById<TextView>(R.id.tv_edit).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                (requireActivity() as EditActivity).showCropFragment(index)
            }
        })
    }


    companion object {
        private val CURRENT_INDEX = "currentIndex"
        fun newInstance(index: Int): PreViewPagerFragment {
            val bundle = Bundle()
            bundle.putInt(CURRENT_INDEX, index)
            val fragment = PreViewPagerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The counter updates at once, but the page jump waits for the next layout pass and uses index
     * as it is then. The listener then removes itself so the jump happens once.
     */
    fun updateIndex(position: Int) {
        index = position
        setDisplayTip(index)
        listener = object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewPager.setCurrentItem(index, false)
                viewPager.viewTreeObserver.removeOnGlobalLayoutListener(listener) // 只需要一次，移除添加的监听器;
            }
        }
        viewPager.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the pages so any change to the shared list made while this fragment was not
        // resumed is shown.
        viewPagerAdapter?.notifyDataSetChanged()
        viewPager.setCurrentItem(index, false)
        (requireActivity() as EditActivity).setBlackTitle()
    }

    private fun setDisplayTip(index: Int) {
        // For example, index 0 in a list of 3 images shows "1/3".
        binding.findViewById<TextView>(R.id.tv_total).text =
            "${index + 1}/${AppCache.instance.imageInfoList.size}"
        val info = AppCache.instance.imageInfoList[index]
        var view = binding.findViewById<TextView>(R.id.iv_type)
        // The type label shows only when assertType is OK. INVISIBLE keeps the label's space in
        // the layout.
        if (info.assertType == ImageInfo.ErrorType.OK) {
            view.text = info.type
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.INVISIBLE
        }
    }
}
