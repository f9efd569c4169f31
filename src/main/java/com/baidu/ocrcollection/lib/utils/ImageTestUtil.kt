/*
 * Runs a batch accuracy test over the images in path/img. Ground-truth labels from all.json are
 * loaded into resultMap, then each image is cropped to its labelled quadrilateral, encoded as JPEG
 * and Base64, and posted for detection. The returned and mapped types are then stored back into
 * the map. A producer thread hands tasks to ThreadUtil while keeping at most 20 in flight through
 * workingSize and lock. Each finished task calls checkSize, which frees a slot, and the task that
 * brings the remaining count to zero writes the report file and fires the callback. Cancelling
 * from the loading dialog stops the producer and the pending HTTP calls.
 */
package com.baidu.ocrcollection.lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.fragment.LoadingDialog
import com.baidu.ocrcollection.lib.model.DetectResponse
import com.baidu.ocrcollection.lib.model.ImageInfoBean
import me.pqpo.smartcropperlib.SmartCropper
import okhttp3.Call
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class ImageTestUtil {
    internal val TAG = ImageTestUtil::class.java.simpleName
    /**
     * Keyed by image file name, seeded from all.json, filled in by the HTTP callbacks and read by
     * printResult.
     */
    val resultMap: HashMap<String, TestImageInfo> = HashMap<String, TestImageInfo>()
    /**
     * Monitor for the wait/notify handshake between the producer thread and the completion paths
     * that free slots.
     */
    internal var lock = Object();
    var loading: LoadingDialog? = null
    /**
     * Counts tasks submitted but not yet finished; the producer waits once it reaches 20.
     */
    internal var workingSize = AtomicInteger()
    private var resultPath = ""
    /**
     * Once true, the producer stops submitting and late callbacks only free their slot.
     */
    internal var cancelByUser = false

    /**
     * Returns at once; the TestResult reaches callBack from whichever thread finishes the last
     * image.
     */
    fun imageTest(activity: FragmentActivity, path: String, callBack: SimpleCallBack<TestResult>) {
        HttpUtil.setDetectTimeOut(100000)
        IdentifyUtil.instance.init(activity)

        val imgDir = File(path + File.separator + "img")
        // Names only, not paths; each name is looked up in resultMap, so file names must match
        // imagename entries in all.json.
        val listFiles = imgDir.list()
        resultMap.clear()
        this.resultPath = path
        cancelByUser = false
        // Only the first label of each entry is kept as the expected answer. Entries without a
        // matching file stay in resultMap and still appear in the report.
        val allBean = JSON.parseObject(FileUtil.getFileContent("$path${File.separator}all.json"), ImageInfoBean::class.java)
        allBean.forEach {
            val testImageInfo = TestImageInfo()
            testImageInfo.realInfo = it.labels?.get(0)
            resultMap[it.imagename] = testImageInfo
        }
        // Remaining-image counter, based on the files in the directory, not on the all.json
        // entries.
        val size = AtomicInteger(listFiles.size)
        // Calls are added from worker threads while the cancel callback may iterate, so a
        // copy-on-write list is used.
        var callList = CopyOnWriteArrayList<Call?>()
        loading = LoadingDialog.newInstance(null)
        loading?.setText("识别中... 请勿关闭该窗口！")
        loading?.show(activity.supportFragmentManager, "loading")
        // Cancelling stops new images being sent and cancels the calls already made. Callbacks
        // that arrive later only free their slot, so no report is produced.
        loading?.callBack = object :SimpleCallBack<Boolean>{
            override fun onResult(t: Boolean) {
                LogUtil.d(TAG,"cancel by User ")
                cancelByUser = true
                callList.forEach {
                    it?.cancel()
                }
            }
        }
        // A separate thread is used because lock.wait would otherwise block the calling thread.
        Thread(Runnable {
            for (imageName in listFiles) {
                if(cancelByUser){
                    break;
                }
                synchronized(lock) {
                    // 同时最多 20 个识别任务，满了就等待
                    if (workingSize.get() >= 20) {
                        // Releases the lock until checkSize or a cancelled callback calls notify.
                        lock.wait()
                    }
                    // A cancel may have woken the wait above: send nothing more.
                    if (cancelByUser) return@synchronized
                    // The slot is reserved before submission, so queued tasks count toward the
                    // limit of 20.
                    workingSize.getAndIncrement()
                    ThreadUtil.execute(Runnable {
                        try {
                            val imgPath = "$path${File.separator}img${File.separator}$imageName"
                            val bitmap = BitmapFactory.decodeFile(imgPath)

                            // Corners are filled from label points 1 to 4 in order; without a
                            // label, all four stay at the origin.
                            val points = arrayOf(Point(0, 0), Point(0, 0), Point(0, 0), Point(0, 0))

                            val realInfo = resultMap[imageName]?.realInfo
                            if (realInfo != null) {
                                points[0].x = realInfo.x1
                                points[0].y = realInfo.y1
                                points[1].x = realInfo.x2
                                points[1].y = realInfo.y2
                                points[2].x = realInfo.x3
                                points[2].y = realInfo.y3
                                points[3].x = realInfo.x4
                                points[3].y = realInfo.y4
                            }
                            val crop = SmartCropper.crop(bitmap, points)
                            var h = crop.height
                            var w = crop.width
                            // Swaps so that h is the longer side. For example, a 2000×1000 crop
                            // gives h=2000, w=1000 and is logged as too large, but it is still
                            // sent.
                            if (h < w) {
                                h = w.also { w = h }
                            }
                            if (h > 1920 || w > 1080) {
                                LogUtil.d(TAG, "$imageName too large")
                            }
                            // The JPEG is encoded at quality 100, and the buffer is presized to
                            // the raw bitmap size.
                            val baos = ByteArrayOutputStream(crop.byteCount)
                            crop.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            baos.flush()
                            baos.close()
                            // The returned Call is kept so that cancel can abort it.
                            val call = HttpUtil.instance.postV2(Base64Util.byte2String(baos.toByteArray()), object : CommonCallBack<DetectResponse> {
                                override fun onSuccess(t: DetectResponse) {
                                    if(cancelByUser){
                                        synchronized(lock) { workingSize.decrementAndGet(); lock.notify() }
                                        return
                                    }
                                    // Only the first data entry is used: its imagetype is the raw
                                    // answer, and convertV2's type is the mapped answer stored for
                                    // comparison.
                                    if (t.data!!.isNotEmpty()) {
                                        val imagetype = t.data!![0].imagetype
                                        resultMap[imageName]?.path = imgPath
                                        resultMap[imageName]?.webReturnStr = imagetype
                                        val convertV2 = ConvertUtil.convertV2(t)
                                        resultMap[imageName]?.mapResultStr = convertV2.type
                                        checkSize(size.decrementAndGet(), callBack)
                                        LogUtil.d(TAG, "onSuccess: $imageName returnType=$imagetype,type=${convertV2.type}")
                                    } else {
                                        // An empty result goes through the failure path, so the
                                        // image is still counted once.
                                        onFailure(-1, t.returnMsg)
                                    }
                                }

                                override fun onFailure(code: Int, msg: String?) {
                                    if(cancelByUser){
                                        synchronized(lock) { workingSize.decrementAndGet(); lock.notify() }
                                        return
                                    }
                                    // Both the raw and the mapped result are set to the same
                                    // failure text.
                                    resultMap[imageName]?.webReturnStr = "识别失败"
                                    resultMap[imageName]?.mapResultStr = "识别失败"
                                    resultMap[imageName]?.path = imgPath
                                    checkSize(size.decrementAndGet(), callBack)

                                    LogUtil.d(TAG, "onFailure: $imageName")
                                }
                            }, "")
                            callList.add(call)
                        } catch (ex: Exception) {
                            ex.printStackTrace()

                            checkSize(size.decrementAndGet(), callBack)
                        }
                    })
                }
            }
        }
        ).start()

    }

    /**
     * size is the remaining count after this image. For example, with 3 images the third
     * completion passes 0, and only that call dismisses the dialog and prints the report.
     */
    internal fun checkSize(size: Int, callBack: SimpleCallBack<TestResult>) {
        synchronized(lock) {
            if (workingSize.decrementAndGet() < 20) {
                lock.notify()
            }
        }
        if (size == 0) {
            loading?.dismiss()
            printResult(callBack)
        }
    }

    /**
     * Writes one line per entry, "name mapped label returned", to restult.txt in resultPath, and
     * counts entries where isCorrect holds. Mismatches are logged and collected in resultList. The
     * line order follows HashMap iteration and is not fixed.
     */
    private fun printResult(callBack: SimpleCallBack<TestResult>) {
        var correctCount = 0
        val testResult = TestResult()
        val file = File("$resultPath${File.separator}restult.txt")
        try {
            val fos = FileOutputStream(file)
            val osw = OutputStreamWriter(fos)
            for (it in resultMap) {
                osw.append("${it.key} ${it.value.mapResultStr} ${it.value.realInfo?.label ?: ""} ${it.value.webReturnStr}\n")
                if (it.value.isCorrect()) {
                    correctCount++
                } else {
                    val result = "${it.key} ${it.value.mapResultStr} ${it.value.realInfo?.label ?: ""} ${it.value.webReturnStr}"
                    LogUtil.e(TAG, "不匹配：$result")
                    testResult.resultList.add(it.value)
                }
            }
            osw.flush()
            osw.close()
            fos.close()
        } catch (ex: Exception) {
            // File errors are only printed; the counts are still computed and the callback still
            // fires.
            ex.printStackTrace()
        }

        // Integer division truncates, so 7 correct out of 9 gives 700/9 = 77.
        val percent = "正确率:${correctCount * 100 / resultMap.size}"
        LogUtil.d(TAG, "right:$correctCount ,all:${resultMap.size} $percent %")
        testResult.correctCount = correctCount
        testResult.total = resultMap.size
        callBack.onResult(testResult)
    }


}
