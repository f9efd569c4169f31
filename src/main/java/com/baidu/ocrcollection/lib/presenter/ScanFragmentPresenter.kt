/*
 * Runs the automatic document scan on camera preview frames. onPreview hands one frame at a time
 * to a worker, which converts the YUV planes to ARGB (getBitmap) and detects the document corners
 * (detectImg). Accepted corners are scaled to view coordinates and queued. A 20 ms timer eases the
 * on-screen corners toward the newest entry. On every third accepted frame a waiting thread is
 * woken to grade light, sharpness and completeness. When the last ten centres hold still and
 * quality passed, a 600 ms timer calls takePic, and onCapturePic crops the captured still.
 * startTimer starts the quality thread and the timers, and stopTimer ends them.
 */
package com.baidu.ocrcollection.lib.presenter

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.hardware.camera2.CameraDevice
import android.util.Size

import androidx.fragment.app.Fragment

import com.baidu.crop.DetectPoints
import com.baidu.crop.DetectUtil
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.fragment.ScanFragment
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.ImageInfoUtil
import com.baidu.ocrcollection.lib.utils.ImageUtil
import com.baidu.ocrcollection.lib.utils.MathUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.ThreadUtil
import com.baidu.ocrcollection.lib.utils.TipStringBuilder
import com.baidu.vis.ocrtaikangdet.DetectObject
import com.baidu.vis.ocrtaikangdet.DetectResponse

import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import me.pqpo.smartcropperlib.SmartCropper

class ScanFragmentPresenter(var scanView: ScanFragmentContact.ScanView) : CameraFragmentPresenter(),
    ScanFragmentContact.IScanPresenter {
    private var switchShowing: Boolean = false
    /**
     * Pending auto-capture; each start cancels the previous one, so only the latest 600 ms
     * countdown can fire.
     */
    private var greenScanTimer: Timer? = null
    /**
     * True while the "found" tip is shown; calculateAverage flips it only on a change, so the tip
     * and timer are not restarted every frame.
     */
    private var inGreenMode: Boolean = false
    /**
     * Makes the YUV layout get logged for the first converted frame only.
     */
    private var showYUVType: Boolean = false
    /**
     * Both the queue cap and the number of results needed before stability is judged.
     */
    private val calculateMinSize: Int = 10
    /**
     * A detection is queued only when its score is above this; lower-scored results still move
     * nothing on screen.
     */
    private val bBoxScoreThreshold: Float = 0.5f
    /**
     * Share the displayed corner keeps each tick; the remaining 0.07 comes from the newest
     * detection.
     */
    private val fillFrameWeight = 0.93f
    private var timer: Timer? = null
    private var timerCount: Int = 0
    private var switchTimer: Timer? = null
    private val TAG = ScanFragmentPresenter::class.java.simpleName
    private var cancelScanTipTimer: Timer? = null
    /**
     * Synchronized because the detection worker, the corner timer and the capture thread all touch
     * it.
     */
    private var recentResultQueue: MutableList<DetectPoints> =
        Collections.synchronizedList(LinkedList<DetectPoints>())
    var needAutoScan = true//需要自动扫描
    /**
     * Cleared by stopTimer; the quality thread and onPreview both stop when it is false.
     */
    private var isDetecting = true
    /**
     * Monitor only: detectImg notifies it to run one quality check, and stopTimer notifies all to
     * end the thread.
     */
    private val needDetectQualityOnce = Object()
    /**
     * Newest queued detection, in view coordinates; the corner timer eases toward it.
     */
    private var latestP: DetectPoints? = null
    /**
     * Corners currently drawn; the same four Point objects are updated in place on every tick.
     */
    private var currentCorners: Array<Point> = arrayOf(Point(0, 0), Point(0, 0), Point(0, 0), Point(0, 0))
    /**
     * Written by detectQuality and read by calculateAverage, so auto-capture needs the latest
     * quality check to have passed.
     */
    private var qualityAllGood = true
    var tipStr: TipStringBuilder = AppCache.getInstance().tipString
    private var notDetectTimes = 0
    /**
     * Detection that the next quality check grades; it is set before the quality thread is
     * notified.
     */
    private var lastResponse: DetectResponse? = null
    private var detectSinglePic = true
    lateinit var lastScanPoint: DetectPoints
    /**
     * Scratch array reused by fillFrame, so no Points are allocated per tick.
     */
    private val fillFrame: Array<Point> =
        arrayOf(Point(0, 0), Point(0, 0), Point(0, 0), Point(0, 0))

    private val needOneFrame: AtomicBoolean = AtomicBoolean(true)
    /**
     * View-to-preview scale factors; they stay 1.0 until the camera reports the texture view
     * ratio.
     */
    private var xRatio = 1.0f
    private var yRatio = 1.0f


    lateinit var lastBitmap: Bitmap
    var bitmapHeight: Int = 0
    var bitmapWidth: Int = 0
    var argbData: ByteArray? = null
    private var nv21: ByteArray? = null
    /**
     * Fills argbData from the preview planes. Buffers are sized once, from the first frame: with
     * stride 1920 and height 1080, nv21 gets 1920*1080*3/2 = 3,110,400 bytes and argbData
     * 8,294,400. bitmapWidth is the stride, not the preview width.
     */
    private fun getBitmap(y: ByteArray?, u: ByteArray?, v: ByteArray?, previewSize: Size?, stride: Int) {
        LogUtil.d("TimeSpend", "enter getBitmap: ")
        if (nv21 == null) {
            //预览图像数据
            nv21 = ByteArray(previewSize!!.height * stride * 3 / 2)
            //拿到nv21数据不会经过转换,直接通过sdk转化为argb
            argbData = ByteArray(previewSize.height * stride * 4)
            bitmapHeight = previewSize.height
            bitmapWidth = stride
        }
        var startTime = System.currentTimeMillis()
        try {
            //数据格式转换
            if (y!!.size / u!!.size == 2) {
                if (!showYUVType) {
                    LogUtil.d(
                        TAG,
                        "pre Type =yuv422ToYuv420sp y=${y.size},u=${u.size} ,v=${v!!.size} ,preSize:h=${previewSize!!.height},w=${previewSize.width},stride=$stride"
                    )
                    showYUVType = true
                }
                ImageUtil.yuv422ToYuv420sp(y, u, v!!, nv21!!, stride, previewSize!!.height)
                LogUtil.d(TAG, "getBitmap yuv422ToYuv420sp time cost ${System.currentTimeMillis() - startTime}")
                startTime = System.currentTimeMillis()
            } else if (y.size / u.size == 4) {
                if (!showYUVType) {
                    LogUtil.d(
                        TAG,
                        "pre Type =yuv420ToYuv420sp y=${y.size},u=${u.size} ,v=${v!!.size} ,preSize:h=${previewSize!!.height},w=${previewSize.width},stride=$stride"
                    )
                    showYUVType = true
                }
                ImageUtil.yuv420ToYuv420sp(y, u, v!!, nv21!!, stride, previewSize!!.height)
                LogUtil.d(TAG, "getBitmap yuv420ToYuv420sp time cost ${System.currentTimeMillis() - startTime}")
                startTime = System.currentTimeMillis()
            }
        } catch (e: Exception) {
            // Returning here skips the ARGB step, so argbData still holds the previous frame.
            e.printStackTrace()
            return
        }
        // Runs after either branch, filling argbData in place for detectImg and capture fallback.
        SmartCropper.getArgbData(nv21, previewSize!!.width, previewSize.height, argbData)
        LogUtil.d(TAG, "getBitmap SmartCropper.getArgbData time cost ${System.currentTimeMillis() - startTime}")
    }

    fun takePic() {
        // Clearing needOneFrame stops new preview frames from being processed, though a detection
        // job still running sets it again; stopTimer in onCapturePic then stops them. The queue
        // must be non-empty here, because its newest entry becomes lastScanPoint.
        needOneFrame.getAndSet(false)
        lastScanPoint = recentResultQueue[recentResultQueue.size - 1]
        scanView.callHelperCapture()
    }

    /**
     * Each call starts a new thread that sleeps on the monitor until woken, then runs one quality
     * check.
     */
    private fun startDetectThread() {
        Thread(object : Runnable {
            override fun run() {
                while (isDetecting) {
                    synchronized(needDetectQualityOnce) { needDetectQualityOnce.wait() }//需要时候才唤醒
                    // Rechecked after waking, so the notifyAll in stopTimer makes the loop end
                    // instead of grading again.
                    if (isDetecting) {
                        try {
                            detectQuality()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }).start()
    }

    /**
     * SO识别bitmap
     */
    private fun detectImg() {
        val start = System.currentTimeMillis()
        // Only the first detected object is used below; the others only count toward the
        // multiple-documents tip.
        val response = DetectUtil.getInstance().detectARGBData(argbData!!, bitmapWidth, bitmapHeight)
        val points = DetectPoints()
        if (response.objects.isNotEmpty()) {
            val detectObj = response.objects[0]
            // Each corner is rotated by a quarter turn: x becomes bitmapHeight minus y, y becomes
            // x. With bitmapHeight 1080, box point (100, 200) becomes (880, 100). Taking p3, p0,
            // p1, p2 in turn reorders the corners.
            points.outPoints[0] = Point(bitmapHeight - detectObj.box.p3.y.toInt(), detectObj.box.p3.x.toInt())
            points.outPoints[1] = Point(bitmapHeight - detectObj.box.p0.y.toInt(), detectObj.box.p0.x.toInt())
            points.outPoints[2] = Point(bitmapHeight - detectObj.box.p1.y.toInt(), detectObj.box.p1.x.toInt())
            points.outPoints[3] = Point(bitmapHeight - detectObj.box.p2.y.toInt(), detectObj.box.p2.x.toInt())
            // The id is shifted down by one and -1 wraps to 3: id 0 gives 3, id 1 gives 0.
            points.orientation = detectObj.id - 1
            if (points.orientation < 0) {
                points.orientation = 3
            }
            points.score = detectObj.score
        }
        val spend = System.currentTimeMillis() - start
        LogUtil.d(
            "detectImg", "识别" + response.objects.size + "个耗时" + spend + " ms，方向=" + points.orientation + "," + points.score
                    + "分:" + Arrays.toString(points.outPoints)
        )
        if (points.outPoints.isNotEmpty()) {
            // Single valid detection: scale it to the view, queue it if confident, and drive the
            // quality cycle.
            if (detectSinglePic && !isInValidPoint(points.outPoints) && response.objects.size <= 1) {
                scanView.stopScanAnimation()
                handlePoint(points)
                if (points.score > bBoxScoreThreshold) {
                    offer(points)
                }
                // qualityIndex cycles 0, 1, 2, so only every third accepted frame wakes the
                // quality thread.
                if (qualityIndex == 0) {
                    lastResponse = response
                    synchronized(needDetectQualityOnce) { needDetectQualityOnce.notify() }//唤醒质量识别
                }
                qualityIndex++
                if (qualityIndex == 3) {
                    qualityIndex = 0
                }
            } else if (response.objects.size > 1) {
                // Several documents in view: show the tip but leave the queue and timers as they
                // are.
                scanView.showScanTip(tipStr.multiplefiles)
            } else {
                // No objects, an invalid box, or single-picture mode off all count as nothing
                // found.
                handleDetectNonePoint()
            }
        }
    }

    private fun getPoint(detectObj: DetectObject): DetectPoints {
        val outPoints = DetectPoints()
        val p0 = detectObj.box.p3
        val p1 = detectObj.box.p0
        val p2 = detectObj.box.p1
        val p3 = detectObj.box.p2
        outPoints.outPoints[0] = Point(bitmapHeight - p0.y.toInt(), p0.x.toInt())
        outPoints.outPoints[1] = Point(bitmapHeight - p1.y.toInt(), p1.x.toInt())
        outPoints.outPoints[2] = Point(bitmapHeight - p2.y.toInt(), p2.x.toInt())
        outPoints.outPoints[3] = Point(bitmapHeight - p3.y.toInt(), p3.x.toInt())
        return outPoints
    }

    /**
     * 处理没识别出 四角点情况
     */
    private fun handleDetectNonePoint() {
        scanView.startScanAnimation()
        cancelGreenScanTimer()
        // Stability starts over, so ten fresh detections are needed before auto-capture can
        // trigger again.
        recentResultQueue.clear()
        qualityIndex = 0
    }

    /**
     * Position in the three-frame quality cycle; it is reset whenever nothing is found.
     */
    private var qualityIndex = 0
    private fun detectQuality() {
        // Runs on the quality thread, so it stops if the fragment was detached meanwhile.
        if ((scanView as Fragment).isAdded.not()) {
            return
        }
        val start = System.currentTimeMillis()
        val response = DetectUtil.getInstance().detectARGBQuality(argbData!!, bitmapWidth, bitmapHeight, lastResponse!!)
        // Cleared first, so it is true only when every check below passes.
        qualityAllGood = false
        // Checked in order and only the first failure is shown: light, then sharpness, then
        // completeness. A completeScore of 0.05 passes the near check and gets the edge tip.
        if (response.goodlightScore < 0.3) {
            scanView.showScanTip(tipStr.lightfile)
            startHideScanTipTimer()

        } else if (response.cleanScore < 0.3) {

            scanView.showScanTip(tipStr.vaguefile)
            startHideScanTipTimer()

        } else if (response.completeScore < 0.04) {
            scanView.showScanTip(tipStr.nearfile)
            startHideScanTipTimer()

        } else if (response.completeScore < 0.08) {
            scanView.showScanTip(tipStr.edgefile)
            startHideScanTipTimer()

        } else {
            scanView.hideScanTip(false)
            qualityAllGood = true
        }
        val spend = System.currentTimeMillis() - start
        LogUtil.d("TimeSpend", "after detectQuality: time spend =$spend")
    }

    /**
     * 添加到缓存队列中，等待拉平操作
     *
     */
    private fun offer(detectPoints: DetectPoints) {
        LogUtil.d(TAG, "offer: " + Arrays.toString(detectPoints.outPoints))
        notDetectTimes = 0
        // Drops the oldest entry, so the queue never holds more than ten.
        if (recentResultQueue.size >= calculateMinSize) {
            recentResultQueue.removeAt(0)
        }
        // Set before the add, so the corner timer never sees a non-empty queue without a target.
        latestP = detectPoints
        recentResultQueue.add(detectPoints)
        calculateAverage()
    }

    fun startTimer() {
        // With auto-scan off, no thread or timers start and onPreview also skips every frame.
        if (!needAutoScan) {
            return
        }
        isDetecting = true
        needOneFrame.set(true)
        startDetectThread()
        timer?.cancel()
        timer = Timer()
        // Ticks every 20 ms from now; each tick moves the drawn corners 7% of the way toward
        // latestP.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                try {
                    if (recentResultQueue.size > 0) {
                        val pts = fillFrame(fillFrameWeight, currentCorners, latestP!!.outPoints)
                        copyCoord(pts)
                        scanView.updatePoint(currentCorners)
                    }
                    if (timerCount == 50) {
                        timerCount = 0
                    }
                    timerCount++
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }, 0, 20)
        LogUtil.d(TAG, "startTimer")
        // Each start also restarts the 20 s countdown to the camera switch tip.
        startSwitchTipTimer()
    }

    fun stopTimer() {
        isDetecting = false
        // Wakes the quality thread so it sees isDetecting false and exits; the hide-tip timer is
        // left running.
        synchronized(needDetectQualityOnce) { needDetectQualityOnce.notifyAll() }//唤醒质量识别结束线程
        timer?.cancel()
        switchTimer?.cancel()
        cancelGreenScanTimer()
    }

    private fun startHideScanTipTimer() {
        // Restarted on every tip, so a tip hides one second after the last one shown.
        cancelScanTipTimer?.cancel()
        cancelScanTipTimer = Timer()
        cancelScanTipTimer?.schedule(object : TimerTask() {
            override fun run() {
                scanView.hideScanTip(false)
            }
        }, 1000)
    }

    /**
     * 结果拉平到目标框上
     */
    //  weight 当前框所占比重，差值框所占比重为：1-weight
    private fun fillFrame(weight: Float, fromPoints: Array<Point>, toPoints: Array<Point>): Array<Point> {
        LogUtil.d(TAG, "fillFrame: from=${Arrays.toString(fromPoints)},current=${Arrays.toString(toPoints)}")

        val frameSize = fromPoints.size
        for (i in 0 until frameSize) {
            // Weighted blend per coordinate, truncated to int: from x 100 and to x 200 gives
            // 100*0.93 + 200*0.07 = 107.
            fillFrame[i].x = (fromPoints[i].x * weight + toPoints[i].x * (1 - weight)).toInt()
            fillFrame[i].y = (fromPoints[i].y * weight + toPoints[i].y * (1 - weight)).toInt()
        }
        // This returns the shared fillFrame array, which copyCoord copies into currentCorners so
        // the two never alias.
        return fillFrame
    }


    /**
     * Copies values rather than replacing the Points, so currentCorners keeps its own objects.
     */
    private fun copyCoord(pts: Array<Point>) {
        val frameSize = currentCorners.size
        for (i in 0 until frameSize) {
            currentCorners[i].x = pts[i].x
            currentCorners[i].y = pts[i].y
        }
    }

    /**
     * 计算队列的中心点的平均值
     */
    private fun calculateAverage() {
        val sizes = recentResultQueue.size
        // Fewer than ten results means stability cannot be judged yet.
        if (sizes < calculateMinSize) return

        // Sized to the cap; offer keeps the queue at ten at most, so the indices fit.
        val xS = IntArray(calculateMinSize)
        val yS = IntArray(calculateMinSize)
        for (i in recentResultQueue.indices) {
            val point = MathUtil.getCenterPoint(recentResultQueue[i].outPoints)
            xS[i] = point.x
            yS[i] = point.y
        }
        // Variance of the box centres over the last ten results is the measure of hand steadiness.
        val varianceX = MathUtil.variance(xS)
        val varianceY = MathUtil.variance(yS)
        // With the view hidden the green state is left untouched.
        if (!scanView.isShow()) {
            return
        }
        LogUtil.d(TAG, "calculateAverage: varianceX=$varianceX ,varianceY=$varianceY")
        // Either axis being steady is enough: x variance below 12 or y variance below 30.
        if (qualityAllGood && (varianceX < 12 || varianceY < 30)) {
            if (!inGreenMode) {
                inGreenMode = true
                change2GreenScan()

                startGreenScanTimer()
            }
        } else {
            // Leaving the steady state hides the tip and cancels any pending auto-capture.
            if (inGreenMode) {
                inGreenMode = false
                clear2GreenScan()
                cancelGreenScanTimer()

            }
        }
    }

    private fun startGreenScanTimer() {
        greenScanTimer?.cancel()
        greenScanTimer = Timer()
        greenScanTimer?.schedule(object : TimerTask() {
            override fun run() {
                // If a dialog is up when the 600 ms pass, no picture is taken.
                if (AppCache.getInstance().dialogShow) {
                    cancelGreenScanTimer()
                } else {
                    takePic()
                }
            }
        }, 600)
    }

    private fun cancelGreenScanTimer() {
        greenScanTimer?.cancel()
    }

    private fun change2GreenScan() {
        scanView.showScanTip(AppCache.getInstance().tipString.findfile)
    }

    private fun clear2GreenScan() {
        scanView.hideScanTip(false)
    }

    private fun startSwitchTipTimer() {
        // Single-shot after 20 s; a new call resets the countdown.
        switchTimer?.cancel()
        switchTimer = Timer()
        switchTimer?.schedule(object : TimerTask() {
            override fun run() {
                switchShowing = true
                scanView.showSwitchTip()
                scanView.hideScanTip(true)
            }
        }, 20000)
    }


    override fun onPreview(y: ByteArray?, u: ByteArray?, v: ByteArray?, previewSize: Size?, stride: Int) {
        LogUtil.d(TAG, "onPreview ${needOneFrame.get()}")
        // needOneFrame keeps at most one frame converting and detecting at a time. It is cleared
        // before the job is queued and set again only after detectImg returns. After stopTimer no
        // frame is taken, even when a job still running sets needOneFrame again.
        if (needOneFrame.get() && isDetecting && needAutoScan && !AppCache.getInstance().dialogShow) {
            needOneFrame.set(false)
            ThreadUtil.execute(object : Runnable {
                override fun run() {
                    getBitmap(y, u, v, previewSize, stride)
                    detectImg()
                    LogUtil.d(TAG, "onPreview needOneFrame.set(true)")
                    needOneFrame.set(true)
                }
            })
        }
    }


    private fun showTestImage() {
        val bitmap = ImageUtil.argb2Bitmap(argbData, bitmapWidth, bitmapHeight)
        (scanView as ScanFragment).updateTestImage(bitmap)
    }

    override fun onCameraClosed() {
        LogUtil.d(TAG, "onCameraClosed")
    }

    override fun onCameraError(e: Exception?) {
        LogUtil.d(TAG, "onCameraError")
    }

    override fun onCapturePic(raw: ByteArray?) {

        // A null capture is ignored and scanning keeps running.
        if (raw != null) {
            // Scanning stops before the still is processed, so no preview results mix in.
            stopTimer()
            scanView.showLoading(null)
            clear2GreenScan()
            Thread(object : Runnable {
                override fun run() {
                    val orientation = ImageInfoUtil.getNaturalOrientation(raw)
                    LogUtil.d(TAG, "onCapturePic: orientation=$orientation")
                    var croppedImg: Bitmap?

                    val srcBitmap = ImageUtil.image2Bitmap(raw)
                    LogUtil.d(TAG, "capturepic size w=" + srcBitmap.width + " h=" + srcBitmap.height)
                    var srcBitmapRotate: Bitmap
                    // Normalises to a 90-degree base: orientation 0 rotates by -90, orientation
                    // 180 by 90.
                    srcBitmapRotate = if (orientation != 90) {
                        ImageUtil.rotatePhotos(srcBitmap, (orientation - 90).toFloat())
                    } else {
                        srcBitmap
                    }
                    val detectPoints = DetectUtil.getInstance().detectBitmap(srcBitmapRotate)
                    // Corners are detected again on the full still; the preview result is only the
                    // fallback.
                    if (isInValidPoint(detectPoints.outPoints)) {
                        LogUtil.d(TAG, "没有识别出四角点 ")
                        if (::lastScanPoint.isInitialized) {
                            // Undoes handlePoint in place, back to preview coordinates. Truncation
                            // can lose a pixel: x 101 with ratio 1.5 became 151, and divides back
                            // to 100.
                            revert2OriginPoint(lastScanPoint)
                            // Rebuilt from the last converted preview frame, which matches
                            // lastScanPoint's coordinate space.
                            lastBitmap = ImageUtil.argb2Bitmap(argbData, bitmapWidth, bitmapHeight)

                            lastBitmap = ImageUtil.rotatePhotos(lastBitmap)
                            croppedImg = getCropImg(lastBitmap, lastScanPoint)
                        } else {
                            // No preview detection to fall back on: the whole still goes on
                            // uncropped, as in the capture tab.
                            croppedImg = srcBitmapRotate
                        }
                    } else {
                        croppedImg = getCropImg(srcBitmapRotate, detectPoints)
                    }
                    scanView.getImageType(croppedImg!!)
                    // Emptied so the next scan session starts stability from zero.
                    recentResultQueue.clear()
                }
            }).start()
        }
    }

    override fun onCameraOpened(cameraDevice: CameraDevice?, cameraId: String?, previewSize: Size?) {
        scanView.getTextureViewRatio(object : SimpleCallBack<PointF> {
            override fun onResult(point: PointF) {
                // Arrives through a callback; preview results are left unscaled until it runs.
                xRatio = point.x
                yRatio = point.y
                LogUtil.d(TAG, "getTextureViewRatio ratio=$point")
            }
        })
        LogUtil.d(TAG, "onCameraOpened ")
    }

    /**
     * 处理当前点
     *
     * @param detectPoints 识别出的四角点
     */
    private fun handlePoint(detectPoints: DetectPoints) {
        // Scales in place, preview to view: x 100 with xRatio 1.5 becomes 150.
        for (point in detectPoints.outPoints) {
            point.x = (point.x * xRatio).toInt()
            point.y = (point.y * yRatio).toInt()
        }
    }

    fun revert2OriginPoint(detectPoints: DetectPoints) {
        for (point in detectPoints.outPoints) {
            point.x = (point.x / xRatio).toInt()
            point.y = (point.y / yRatio).toInt()
        }
    }


    override fun setSwitchVisible(visible: Boolean) {
        // Recorded and the 20 s switch tip countdown starts again.
        switchShowing = visible
        startSwitchTipTimer()
    }


}
