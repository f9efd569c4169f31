/*
 * Shows a CropFragment for the ImageInfo that showCrop places in the static imageInfo field, then
 * handles the cropped Bitmap the fragment returns. The bitmap is compressed and saved under a new
 * photo name. Its path is stored in the ImageInfo and the bitmap is dropped before this activity
 * finishes. In retry mode the activity that called showCrop is finished, and once the save
 * reports, the info goes to OCRCollectionTool.retryCallback, AppCache is released and
 * RetryActivity is started with the exit extra. Otherwise the info is added to AppCache and the
 * activity closes with a quit animation.
 */
package com.baidu.ocrcollection.lib.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.fragment.CropFragment
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.CompressUtil
import com.baidu.ocrcollection.lib.utils.FileUtil
import com.baidu.ocrcollection.lib.utils.MCallBack
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

import android.graphics.Bitmap

import java.lang.ref.SoftReference

class CropPreviewActivity : AppCompatActivity() {
    private lateinit var preFrag: CropFragment
    /**
     * Read by finish(). It is set true only in normal mode, so only that path plays the quit
     * animation.
     */
    private var needScaleAnimation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._tool_activity_crop_preview)
        preFrag = CropFragment.newInstance(imageInfo, object : SimpleCallBack<Bitmap> {
            override fun onResult(result: Bitmap) {
                // Kept here: onDestroy clears imageInfo, possibly before the retry save reports.
                val info = imageInfo
                imageInfo?.bitmap = result

                val photoName = FileUtil.getPhotoName(baseContext)
                var bCallBack: MCallBack.BooleanCallBack? = null
                if (AppCache.getInstance().isRetryMode) {
                    (activitySoftReference?.get() as Activity).finish()
                    bCallBack = object : MCallBack.BooleanCallBack {
                        override fun onDo(result: Boolean?) {
                            // Moves the callback, the cache release and startActivity onto the
                            // main thread, whichever thread the save reports on.
                            runOnUiThread {
                                // 如果重试模式，则直接返回给工程处理
                                val retryCallback: CommonCallBack<ImageInfo>? = OCRCollectionTool.retryCallback
                                if (retryCallback != null) {
                                    retryCallback.onSuccess(
                                        info!!
                                    )
                                }

                                AppCache.getInstance()
                                    .release()
                                val intent =
                                    Intent(this@CropPreviewActivity, RetryActivity::class.java)
                                intent.putExtra("exit", true)
                                startActivity(intent)

                                needScaleAnimation = false
                            }
                        }
                    }
                } else {
                    // Normal mode puts the info in AppCache before the save runs. cropBitmapPath
                    // is then set on that same object below.
                    AppCache.getInstance().addImageInfo(imageInfo!!)

                    needScaleAnimation = true
                }
                // bCallBack stays null in normal mode. The bitmap must be compressed here, because
                // it is cleared two lines later.
                FileUtil.saveImgBytes(photoName, CompressUtil.getCompressByte(imageInfo?.bitmap), bCallBack)
                imageInfo?.cropBitmapPath = photoName
                // Leaves only the saved path in the ImageInfo, so the Bitmap is not held in the
                // cache.
                imageInfo?.bitmap = null
                finish()
            }
        })

        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_root, preFrag)
            .commit()
    }

    override fun finish() {
        super.finish()
        if (needScaleAnimation) {
            // overridePendingTransition takes effect for this exit only when called right after
            // finish().
            overridePendingTransition(0, R.anim._tool_anim_pre_activity_quit)
        }
    }

    override fun onDestroy() {
        // Clears the static hand-off before super.onDestroy so the next showCrop starts from its
        // own info.
        imageInfo = null
        super.onDestroy()
    }

    companion object {
        var imageInfo: ImageInfo? = null
        var activitySoftReference: SoftReference<Context>? = null

        /**
         * Sets both statics before starting the activity, because onCreate reads imageInfo. The
         * context is held through a SoftReference, so it can still be collected.
         */
        fun showCrop(info: ImageInfo, context: Context) {
            imageInfo = info
            activitySoftReference = SoftReference(context)
            context.startActivity(
                Intent(
                    context,
                    CropPreviewActivity::class.java
                )
            )
        }
    }
}
