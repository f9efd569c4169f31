/*
 * Refreshes the cached detection results to match a newly picked set of album photos and sends
 * only the new photos for detection. A background dispatcher thread hands each path to a worker
 * that decodes, compresses and saves it, and that worker starts a second worker to upload it.
 * Three AtomicIntegers share one monitor: two counters cap how many compressions and uploads run
 * at once, and a per-batch counter counts down finished photos. When that batch counter reaches
 * zero, checkSize opens the edit screen or the retry screen. A user cancel sets a flag and cancels
 * every recorded HTTP call.
 */
package com.baidu.ocrcollection.lib.presenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.DetectResponse
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.Base64Util
import com.baidu.ocrcollection.lib.utils.BitmapUtil
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.CompressUtil
import com.baidu.ocrcollection.lib.utils.ConvertUtil
import com.baidu.ocrcollection.lib.utils.FileUtil
import com.baidu.ocrcollection.lib.utils.HttpUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.SystemUtil
import com.baidu.ocrcollection.lib.utils.ThreadUtil
import com.baidu.ocrcollection.lib.view.EditActivity
import com.baidu.ocrcollection.lib.view.RetryActivity
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Call

class PhotoPickerPresenter(private var view: PhotoPickerContact.IPhotoPickerView) : PhotoPickerContact.IPhotoPickPresenter {

    private var TAG = PhotoPickerPresenter::class.java.simpleName
    /**
     * Number of decode and compress jobs started but not yet finished; the dispatcher blocks while
     * it is at maxCompressSize.
     */
    private var compressWorkingSize = AtomicInteger()
    var maxCompressSize = 3
    /**
     * Number of uploads in flight, capped by maxUploadSize.
     */
    private var uploadWorkingSize = AtomicInteger()
    /**
     * Monitor used for both the dispatcher's wait and the workers' notifyAll.
     */
    private var lock = Any()
    private var maxUploadSize = 16
    /**
     * A copy-on-write list, so the cancel loop can iterate over a snapshot while upload threads
     * keep adding calls.
     */
    val callList = CopyOnWriteArrayList<Call>()
    /**
     * When set, upload callbacks return at once without adding results or changing the counters.
     */
    private var cancelByUser = false

    override fun updatePhotoPaths(selectList: List<String>) {
        if (!HttpUtil.instance.isNetworkAvailable(view.activity)) {
            view.showToast(R.string._tool_no_network)
            return
        }
        var imageInfoList = AppCache.instance.imageInfoList
        val cachedList = arrayListOf<ImageInfo>()
        ///需上传的图片list
        var needDetectList = arrayListOf<String>()
        // Walks backwards so removeAt(i) does not shift the indices still to be visited; only
        // entries that came from the album are pulled out.
        for (i in imageInfoList.size-1 downTo 0) {
            if (imageInfoList[i].srcAlbumPath != null) {
                val imageInfo = imageInfoList.removeAt(i)
                cachedList.add(imageInfo)
            }
        }
        //逐个对比, 已存在的就重新加入列表, 新加入的就加在需要识别的列表中
        for (path in selectList) {
            var hasFind = false
            for (cachedInfo in cachedList) {
                //如果已经上传过, 那就加进去, 不需要重新识别
                if (cachedInfo.srcAlbumPath.equals(path, false)) {
                    imageInfoList.add(cachedInfo)
                    hasFind = true
                    break
                }
            }
            if (!hasFind) {
                needDetectList.add(path)
            }
        }
        // Resets the cancel state for this batch before any request can be recorded.
        cancelByUser = false
        callList.clear()
        view.showLoading(object : SimpleCallBack<Boolean> {
            override fun onResult(t: Boolean) {
                LogUtil.d(TAG, "cancel by User ")
                cancelByUser = true
                for (call in callList) {
                    //取消请求
                    call?.cancel()
                }
            }
        })
        // Runs the dispatcher off the calling thread, because it blocks on lock.wait.
        Thread{
            startCheckPhoto(needDetectList)
        }.start()

    }


    private fun startCheckPhoto(needDetectList: ArrayList<String>) {

        // Shared countdown of photos still pending; each finished, failed or unreadable photo
        // decrements it once.
        val size = AtomicInteger(needDetectList.size)
        // Called before the loop so that an empty list goes straight to the next screen.
        checkSize(size.get())
        //扩大超时时间
        HttpUtil.setDetectTimeOut(20_000)
        for (path in needDetectList) {
            synchronized(lock) {
                LogUtil.d(TAG, "${Thread.currentThread().name} mainthread" + " compressSize: ${compressWorkingSize.get()}" + " uploadSize:${uploadWorkingSize.get()}")
                // Waits in a loop rather than with a single check, because notifyAll wakes the
                // dispatcher whenever any worker finishes, even if a limit is still reached.
                while (uploadWorkingSize.get() >= maxUploadSize || compressWorkingSize.get() >= maxCompressSize) {
                    LogUtil.d(TAG, "${Thread.currentThread().name} mainthread wait")
                    (lock as java.lang.Object).wait()
                }
                compressWorkingSize.incrementAndGet()
                LogUtil.d(TAG, "${Thread.currentThread().name} mainthread  startCompressPic compressSize=${compressWorkingSize.get()}")
                startCompressPic(path, size)
            }
        }
    }

     /**
      * Wakes the dispatcher whenever uploads are below their cap. When the remaining count is
      * zero, it closes loading and navigates.
      */
     fun checkSize(size: Int) {
        LogUtil.d(TAG, "checkSize size=${size}")
        synchronized(lock) {
            if (uploadWorkingSize.get() < maxUploadSize) {
                (lock as java.lang.Object).notifyAll()
            }
        }

        if (size == 0) {
            view.hideLoading()
            callList.clear()
            // In retry mode only the first cached image is handed back. Its album path also serves
            // as its crop path, and the cache is released before RetryActivity is started with
            // exit set.
            if (AppCache.instance.isRetryMode) {
                val imageInfo = AppCache.instance.imageInfoList[0]
                imageInfo.cropBitmapPath = imageInfo.srcAlbumPath
                OCRCollectionTool.retryCallback?.onSuccess(imageInfo)
                AppCache.instance.release()
                Intent(view.activity, RetryActivity::class.java).apply {
                    this.putExtra("exit", true)
                    view.activity.startActivity(this)
                }
            } else {
                Intent(view.activity, EditActivity::class.java).apply {
                    view.activity.startActivity(this)
                }

            }
        }
    }
    private fun startCompressPic(path: String, size: AtomicInteger) {
        ThreadUtil.execute {
            // The whole decode, compress and save runs while holding lock, so the dispatcher
            // cannot add another job until this one reaches notifyAll or the catch block.
            synchronized(lock) {
                try {
                    LogUtil.d(TAG, "${Thread.currentThread().name}work thread" + " compressSize; ${compressWorkingSize.get()}")
                    SystemUtil.printMemoryInfo()
                    val bitmap: Bitmap?
                    if (SystemUtil.isLowThanAndroid7()) {
                        // On Android versions below 7, when memory is low, the photo is decoded
                        // scaled to 1080x1920 bounds; otherwise it is decoded at full size.
                        bitmap = if (SystemUtil.isLowMemory()) {
                            //使用缩放策略
                            BitmapUtil.getBitmapFromFile(File(path), 1080, 1920)
                        } else {
                            BitmapFactory.decodeFile(path)
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(path)
                    }
                    if (bitmap == null) {
                        LogUtil.e(TAG, "获取到空图像" + path)
                        // An unreadable file counts as done, so the batch can still reach zero.
                        checkSize(size.decrementAndGet())
                    } else {
                        val photoPickImageCompress = CompressUtil.photoPickImageCompress(bitmap)
                        var cropFileName = FileUtil.getImageName(view.activity)
                        //同步保存文件
                        FileUtil.saveImgBytesSynchronization(cropFileName, photoPickImageCompress)
                        bitmap.recycle()
                        startUpload(path, cropFileName, photoPickImageCompress, size)
                    }
                    compressWorkingSize.decrementAndGet()
                    (lock as java.lang.Object).notifyAll()
                    LogUtil.d(TAG, "${Thread.currentThread().name}work thread done" + " compressSize; ${compressWorkingSize.get()}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e(TAG, "选图线程异常退出" + path)
                    compressWorkingSize.decrementAndGet()
                    // checkSize also calls notifyAll when uploads are below their cap, so the
                    // dispatcher can move on after an exception.
                    checkSize(size.decrementAndGet())
                }
            }
        }

    }

     private fun startUpload(
        path: String,
        cropFileName: String,
        raw: ByteArray,
        size: AtomicInteger
    ) {
        ThreadUtil.execute(object : Runnable {
            override fun run() {
                // Counted on the upload thread, so compress workers can briefly run ahead of this
                // cap.
                uploadWorkingSize.incrementAndGet()
                LogUtil.d(TAG, " workthread uploadSize:" + uploadWorkingSize.get())
                val imageInfoList = AppCache.instance.imageInfoList
                val call = HttpUtil.instance.postV2(Base64Util.byte2String(raw), object : CommonCallBack<DetectResponse> {
                    override fun onSuccess(t: DetectResponse) {
                        if (cancelByUser) return
                        if (!t.data.isNullOrEmpty()) {
                            val imageInfo = ConvertUtil.convertV2(t)
                            imageInfo.srcAlbumPath = path
                            imageInfo.cropBitmapPath = cropFileName
                            imageInfoList.add(imageInfo)
                            uploadWorkingSize.decrementAndGet()
                            checkSize(size.decrementAndGet())
                            LogUtil.d(TAG, "onSuccess: $path")
                        } else {
                            // A response with no data is handled as a failure, using the server's
                            // return message.
                            onFailure(-1, t.returnMsg)
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        if (cancelByUser) return
                        // A failed photo is still added to the list, marked DetectError and
                        // keeping its saved crop, so the next screen can show it.
                        val imageInfo = ImageInfo()
                        imageInfo.srcAlbumPath = path
                        imageInfo.type = "检测失败"
                        imageInfo.assertType = ImageInfo.ErrorType.DetectError
                        imageInfo.cropBitmapPath = cropFileName
                        imageInfoList.add(imageInfo)
                        uploadWorkingSize.decrementAndGet()
                        checkSize(size.decrementAndGet())
                        LogUtil.d(TAG, "onFailure: $path")

                    }

                }
                        , "")
                // Recorded so that the cancel callback in showLoading can cancel the call.
                callList.add(call)
            }
        })
    }
}
