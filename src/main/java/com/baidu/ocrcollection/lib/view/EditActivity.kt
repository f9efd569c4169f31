/*
 * Hosts an image editing flow in which fragments take turns in one container: a thumbnail list is
 * the base, and a preview pager or a crop screen is pushed on top through the back stack. Images
 * are addressed by index into AppCache.instance.imageInfoList, shared with the fragments. The crop
 * callback compresses the returned bitmap, writes it to a new file, points the entry's
 * cropBitmapPath at it and then goes back. Back presses close the activity from the thumbnail list
 * and pop the stack from the preview or crop screen.
 */
package com.baidu.ocrcollection.lib.view

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.fragment.CropFragment
import com.baidu.ocrcollection.lib.fragment.PreViewPagerFragment
import com.baidu.ocrcollection.lib.fragment.ThumbnailFragment
import com.baidu.ocrcollection.lib.fragment.UploadModeSelectDialog
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.CompressUtil
import com.baidu.ocrcollection.lib.utils.FileUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TalkDataUtil

import java.io.File

class EditActivity : BaseActivity() {

    private lateinit var thumbnailFragment: ThumbnailFragment

    private var previewPagerFragment: PreViewPagerFragment? = null
    private var cropFragment: CropFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._tool_activity_edit)
        // Looking the fragment up by tag after recreation avoids stacking a second thumbnail
        // fragment, and both branches assign the lateinit field before any other method reads it.
        val fragment = supportFragmentManager.findFragmentByTag("thumbnail")
        if (fragment == null) {
            thumbnailFragment = ThumbnailFragment.getInstance()
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame_container, thumbnailFragment, "thumbnail")
                    .commit()
        } else {
            thumbnailFragment = fragment as ThumbnailFragment
        }
    }

    fun showPreViewPagerFragment(position: Int) {
        val fragment = supportFragmentManager.findFragmentByTag("pre")
        if (fragment == null) {
            // The pager is created with the last list index (a list of 3 gives 2); the requested
            // position is applied afterwards through updateIndex.
            previewPagerFragment = PreViewPagerFragment.newInstance(AppCache.instance.imageInfoList.size - 1)
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame_container, previewPagerFragment!!)
                    .addToBackStack("pre")
                    .commit()
            // Runs the commit now, so the pager is already added when show and updateIndex are
            // called on it below.
            supportFragmentManager.executePendingTransactions()
        } else {
            previewPagerFragment = fragment as PreViewPagerFragment
        }
        supportFragmentManager.beginTransaction().show(previewPagerFragment!!).commit()
        previewPagerFragment!!.updateIndex(position)
    }

    fun showThumbnailFrag() {
        // Removes the top back stack entry (preview or crop), which restores the thumbnail
        // fragment in the container.
        supportFragmentManager.popBackStack()
        supportFragmentManager.beginTransaction().show(thumbnailFragment).commit()
    }

    fun showModeSelectDialog() {
        UploadModeSelectDialog.newInstance(object : SimpleCallBack<Int> {
            override fun onResult(t: Int) {
                // 0 opens the camera and finishes this activity, 1 opens the photo picker and
                // keeps it; any other value does nothing.
                if (t == 0) {
                    startActivity(Intent(this@EditActivity, CameraActivity::class.java))
                    finish()
                    TalkDataUtil.sendEvent(this@EditActivity, "扫描拍照")
                } else if (t == 1) {
                    startActivity(Intent(this@EditActivity, PhotoPickActivity::class.java))
                    TalkDataUtil.sendEvent(this@EditActivity, "相册选图")
                }
            }
        }).show(supportFragmentManager, "modeDialog")
    }

    fun showCropFragment(index: Int) {
        val imageInfo = AppCache.instance.imageInfoList[index]
        cropFragment = CropFragment.newInstance(imageInfo, object : SimpleCallBack<Bitmap> {
            override fun onResult(t: Bitmap) {
                val compressByte = CompressUtil.getCompressByte(t)

                // The previous cropped file is removed first; the new name depends on whether the
                // image came from the album (srcAlbumPath set) or from the camera.
                File(imageInfo.cropBitmapPath).delete()
                var imageName: String
                if (imageInfo.srcAlbumPath != null) {
                    imageName = FileUtil.getImageName(this@EditActivity)
                } else {
                    imageName = FileUtil.getPhotoName(this@EditActivity)
                }
                FileUtil.saveImgBytes(imageName, compressByte, null)
                imageInfo.cropBitmapPath = imageName

                // With the crop fragment visible, this pops the crop entry and returns to the
                // previous screen.
                onBackPressed()
            }
        })
        supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, cropFragment!!)
                .addToBackStack("crop")
                .commit()
    }

    fun handleClose() {
        finish()
    }

    override fun onBackPressed() {
        if (thumbnailFragment.isVisible) {
            handleClose()
            return
        }
        if (needBackStack()) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
        } else {
            super.onBackPressed()
        }
    }

    private fun needBackStack(): Boolean {
        // The Elvis chain only reaches the preview check when cropFragment is null; once a crop
        // fragment exists, its visibility alone decides.
        return cropFragment?.isVisible ?: previewPagerFragment?.isVisible ?: false
    }
}
