/*
 * Shows the images held in AppCache as a four-column grid of thumbnails inside EditActivity, and
 * lets the user delete or preview each one, add more, or submit the set. Each onResume reloads the
 * adapter from AppCache's image list and refreshes the "count/limit" tip, so the grid reflects
 * changes made on other screens. Item binding loads each cropped file through Glide, shows a tip
 * chosen by assertType, and sends taps to the hosting EditActivity. Deleting removes the entry
 * from the cache and the adapter and deletes its cropped file, and the activity finishes once
 * nothing is left; submitting passes the list to OCRCollectionTool.arrayCallback and then releases
 * the cache.
 */
package com.baidu.ocrcollection.lib.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.model.ImageInfo.ErrorType
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.ClickUtil
import com.baidu.ocrcollection.lib.utils.DisplayUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.ToastUtil
import com.baidu.ocrcollection.lib.utils.adapter.OneAdapter
import com.baidu.ocrcollection.lib.utils.adapter.OneListener
import com.baidu.ocrcollection.lib.utils.adapter.OneViewHolder
import com.baidu.ocrcollection.lib.view.EditActivity
import com.baidu.ocrcollection.lib.view.LauncherActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File

class ThumbnailFragment : BaseFragment() {

    /**
     * Created in initView with Glide.with(this), so image loads follow this fragment's lifecycle.
     */
    private var mGlideRequestManager: RequestManager? = null

    /**
     * Root view inflated in onCreateView; every findViewById here goes through it, so no method
     * that reads it may run before onCreateView.
     */
    private lateinit var binding: View
    private lateinit var photoGridAdapter: OneAdapter
    private lateinit var recyclerView: RecyclerView

    companion object {
        fun getInstance(): ThumbnailFragment {
            return ThumbnailFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = inflater.inflate(R.layout._tool_thumbnail_fragment, null)
        initView()
        TAG = ThumbnailFragment::class.java.simpleName //设置为日志的Tag
        return binding
    }

    /**
     * Runs on every return to this screen, so edits made in the preview or capture flows show up
     * in the grid and the count tip.
     */
    override fun onResume() {
        super.onResume()
        //设置状态栏颜色
        (requireActivity() as EditActivity).setWhiteTitle()
        //更新数据
        updateData()
    }


    /**
     * Replaces the adapter data with AppCache's list and rebinds every row, then recomputes the
     * count text.
     */
    private fun updateData(){
        photoGridAdapter.setData(AppCache.getInstance().imageInfoList)
        photoGridAdapter.notifyDataSetChanged()
        setTextTip()
    }
    private fun initView() {
        recyclerView = binding.findViewById(R.id.recycler_view)
        //关闭按钮
        binding.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            (activity as EditActivity).handleClose()
        }

        mGlideRequestManager = Glide.with(this@ThumbnailFragment)
        //四列
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager

        //适配器
        photoGridAdapter = OneAdapter(object : OneListener {
            // Every row uses the single image holder below.
            override fun isMyItemViewType(position: Int, item: Any): Boolean = true;
            override fun getMyViewHolder(parent: ViewGroup): OneViewHolder<out Any> {
                return object : OneViewHolder<ImageInfo>(parent, R.layout._tool_item_photo_edit) {
                    @SuppressLint("CheckResult")
                    override fun bindViewCasted(position: Int, photo: ImageInfo?) {
                        // A null item skips binding, leaving a recycled view with whatever it
                        // showed before.
                        photo ?: return
                        val rlRoot = itemView.findViewById<RelativeLayout>(R.id.rl_root)
                        val iv = itemView.findViewById<ImageView>(R.id.iv_photo)
                        val deleteView = itemView.findViewById<ImageView>(R.id.iv_delete)
                        val widthPixels = resources.displayMetrics.widthPixels
                        // Matches the four grid columns, e.g. a 1080 px wide screen gives 270 px
                        // square thumbnails.
                        val itemWidth = widthPixels / 4
                        deleteView.setOnClickListener {
                            val deleteDialog =
                                DeleteDialog.newInstance(object : SimpleCallBack<Int> {
                                    override fun onResult(t: Int) {
                                        // The dialog's Int result is ignored; the captured
                                        // position and photo decide what is removed.
                                        deleteItem(position, photo)
                                    }
                                })
                            deleteDialog.show(fragmentManager!!, "delete")
                        }
                        val tvTip = itemView.findViewById<TextView>(R.id.tv_tip)
                        // DetectError is treated like OK here, so no tip is shown; only the two
                        // quality and type errors show text.
                        when (photo.assertType) {
                            ErrorType.OK, ErrorType.DetectError -> tvTip.visibility =
                                View.GONE
                            ErrorType.PoorQuality -> {
                                tvTip.visibility = View.VISIBLE
                                tvTip.text =  getString(R.string._tool_error_tip_poor_quality)
                            }
                            ErrorType.ImageTypeError -> {
                                tvTip.visibility = View.VISIBLE
                                tvTip.text =  getString(R.string._tool_error_tip_image_type_error)
                            }
                        }

                        val requestOptions = RequestOptions()
                            .override(itemWidth, itemWidth)
                            .transform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCorners(DisplayUtil.dp2px(context, 2))
                                )
                            )
                            .placeholder(R.drawable._tool_ic_pic)
                            .error(R.drawable._tool_ic_pic)

                        // Sets these options as the shared manager's defaults on every bind, then
                        // loads the cropped file; the half-size thumbnail request is shown first
                        // while the full one loads.
                        mGlideRequestManager?.setDefaultRequestOptions(requestOptions)?.load(File(photo.cropBitmapPath))
                            ?.thumbnail(0.5f)?.into(iv)

                        // Opens the preview pager at the position captured at bind time.
                        rlRoot.setOnClickListener{
                            (activity as EditActivity).showPreViewPagerFragment(position)
                        }
                    }
                }
            }
        })
        recyclerView.adapter = photoGridAdapter

    }

    /**
     * Wires the two bottom buttons; called from onViewCreated so binding is already set.
     */
    private fun initListener() {
        // 继续添加图片
        binding.findViewById<ConstraintLayout>(R.id.cons_continue).setOnClickListener {
            // When the cache is full only a toast is shown and no mode dialog opens.
            if (AppCache.getInstance().isFull) {
                ToastUtil.showToast(
                    requireActivity(),
                    getString(R.string._tool_tip_over_size_tip)
                )
            } else {
                (requireActivity() as EditActivity).showModeSelectDialog()
            }
        }

        // 开始上传
        binding.findViewById<ConstraintLayout>(R.id.cons_start_upload).setOnClickListener {
            // Drops repeated taps so the callback and cache release are not run twice.
            if (ClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            // The list is handed to the callback before the cache is released, then
            // LauncherActivity is started with exit=true.
            OCRCollectionTool.arrayCallback?.onSuccess(AppCache.getInstance().imageInfoList)
            AppCache.getInstance().release()

            val intent = Intent(requireContext(), LauncherActivity::class.java)
            intent.putExtra("exit", true)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        binding.removeCallbacks(null)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initListener()
    }

    /**
     * Colors the count inside the formatted string: the span ends one character before the end and
     * is countText long, e.g. countText "3/9" in a 20-character string colors indices 16 to 18.
     */
    private fun setTextTip() {
        val countText: String =
            (AppCache.getInstance().imageInfoList.size.toString() + "/" + AppCache.getInstance().photoSum)
        val string = resources.getString(R.string._tool_thumbnail_max_size, countText)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color._tool_orange))
        val spannableStringBuilder = SpannableStringBuilder(string)
        spannableStringBuilder.setSpan(
            colorSpan,
            string.length - countText.length - 1,
            string.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.findViewById<TextView>(R.id.tv_max_count).text = spannableStringBuilder
    }

    /**
     * Removes the photo from both the cache list and the adapter data, then deletes its file.
     */
    fun deleteItem(position: Int, photo: ImageInfo) {
        AppCache.getInstance().imageInfoList.remove(photo)
        photoGridAdapter.data.remove(photo)
        photoGridAdapter.notifyItemRemoved(position)
        // Rebinds the rows after the removed one so their captured positions stay correct, e.g. 5
        // items, delete at 1, leaves 4 and rebinds positions 1 to 3.
        photoGridAdapter.notifyItemRangeChanged(
            position,
            AppCache.getInstance().imageInfoList.size - position
        )
        deleteFile(photo)
        // With no images left the whole activity finishes; the tip update below still runs
        // afterwards.
        if (AppCache.getInstance().imageInfoList.isEmpty()) {
            requireActivity().finish()
        }
        setTextTip()
    }

    /**
     * A file that no longer exists is skipped, and the result of delete is not checked.
     */
    private fun deleteFile(photo: ImageInfo) {
        val file = File(photo.cropBitmapPath)
        if (file.exists()) {
            file.delete()
        }
    }
}
