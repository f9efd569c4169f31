/*
 * Wraps one OcrtaikangdetEngine for corner detection and image quality scoring on either an
 * Android Bitmap or caller-supplied ARGB bytes. initEngine loads models from assets and records
 * the result code, which initSuccess and release read later. The Bitmap methods copy raw pixels
 * into a heap byte array before calling the engine. A DetectResponse from detection, or the
 * whole-image box from getEmptyResult, is then passed to the quality methods. A lazily created
 * shared instance is available through getInstance.
 */
package com.baidu.crop

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import com.baidu.crop.utils.LogUtil
import com.baidu.vis.ocrtaikangdet.DetectObject
import com.baidu.vis.ocrtaikangdet.DetectResponse
import com.baidu.vis.ocrtaikangdet.ImageBox
import com.baidu.vis.ocrtaikangdet.ImagePoint
import com.baidu.vis.ocrtaikangdet.OcrtaikangdetEngine
import com.baidu.vis.ocrtaikangdet.QualityResponse
import com.baidu.vis.ocrtaikangdet.SDKExceptions
import java.nio.ByteBuffer
import java.util.Arrays
import kotlin.LazyThreadSafetyMode

/**
 * Desc:   算法调用
 */
class DetectUtil {
    val TAG: String = DetectUtil::class.java.simpleName
    /**
     * Each DetectUtil owns its own engine, and every init, detection, quality and release call in
     * this class goes through it.
     */
    val engine = OcrtaikangdetEngine()

    /**
     * Holds the last code from initModelFromAssets and stays -1 until initEngine runs, so
     * initSuccess is false before then.
     */
    private var initRet = -1

    /**
     * Accepts both success and multiInit codes as initialised, and release uses this to decide
     * whether uninit is called.
     */
    fun initSuccess(): Boolean {
        return initRet == OcrtaikangdetEngine.success || initRet == OcrtaikangdetEngine.multiInit
    }

    /* 检测图片中的四个角点
     @return
    **/
    fun detectBitmap(bitmap: Bitmap): DetectPoints {
        // Starts as four (0,0) points with orientation 0 and score 0, and comes back unchanged
        // when nothing is detected or any exception is thrown.
        val result = DetectPoints()
        try {
            // The buffer is sized to byteCount so copyPixelsToBuffer fits the raw pixels in the
            // bitmap's own config, and array() exposes the heap-backed bytes passed to the engine.
            val pixels = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(pixels)
            val buffer = pixels.array()

            val startTime = System.currentTimeMillis()
            val ret =
                engine.processOcrtaikangdet(buffer, 10, bitmap.width, bitmap.height, 0)
            val cost = System.currentTimeMillis() - startTime
            pixels.clear()
            // Only the first detected object is used and any others are ignored.
            if (ret.objects.isNotEmpty()) {
                val obj = ret.objects[0]
                // Float corners are truncated toward zero by toInt, so an x of 12.9 becomes 12.
                result.outPoints[0] = Point(obj.box.p0.x.toInt(), obj.box.p0.y.toInt())
                result.outPoints[1] = Point(obj.box.p1.x.toInt(), obj.box.p1.y.toInt())
                result.outPoints[2] = Point(obj.box.p2.x.toInt(), obj.box.p2.y.toInt())
                result.outPoints[3] = Point(obj.box.p3.x.toInt(), obj.box.p3.y.toInt())
                // The object's id is what this class stores as orientation.
                result.orientation = obj.id
                result.score = obj.score
                LogUtil.d(TAG,"detectBitmap:  " +
                        "Time Spend=$cost" +
                        " orientation=" + obj.id + ",score=" + obj.score + ":" + result.outPoints.contentToString()
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /* 获取裁剪坐标
     @param bitmap
     @return
    **/
    @Throws(SDKExceptions.IlleagleLicenseException::class)
    fun getDetectResponse(bitmap: Bitmap): DetectResponse {
        // Unlike detectBitmap, nothing here catches exceptions, so engine failures, including the
        // declared license exception, reach the caller.
        val startTime = System.currentTimeMillis()
        val byteCount = bitmap.byteCount
        val pixels = ByteBuffer.allocate(byteCount)
        bitmap.copyPixelsToBuffer(pixels)
        val buffer = pixels.array()
        LogUtil.d(TAG,
            "bitmap w=" + bitmap.width + " ,h=" + bitmap.height + " ,count=" + byteCount
        )
        val ret =
            engine.processOcrtaikangdet(buffer, 10, bitmap.width, bitmap.height, 0)
        pixels.clear()
        val endTime = System.currentTimeMillis()
        LogUtil.d(TAG,
            "getDetectResponse:imgW=" + bitmap.width + " imgH=" + bitmap.height + " ," +
                    "Spend " + (endTime - startTime) + " ms"
        )
        return ret

    }

    /* 获取裁剪坐标(ARGB数据)
     @param mImgArgbData
     @param width
     @param height
     @return Response
     */
    fun detectARGBData(
        mImgArgbData: ByteArray,
        width: Int,
        height: Int
    ): DetectResponse {
        // The caller's bytes go to the engine as they are, with no pixel copy and no exception
        // handling, so they must already match width and height.
        val startTime = System.currentTimeMillis()
        val ret =
            engine.processOcrtaikangdet(mImgArgbData, 10, width, height, 0)
        val endTime = System.currentTimeMillis()
       LogUtil.d(TAG,"getDetectResponse:result:" + Arrays.toString(ret.objects) + ",Spend " + (endTime - startTime) + " ms\"")
        return ret
    }

    /* 图像质量检测
     @param bitmap
     @param detectResponse
     @return
    **/
    fun detectQuality(bitmap: Bitmap, detectResponse: DetectResponse): QualityResponse {
       LogUtil.d(TAG,"detectQuality bitmap .w=" + bitmap.width + ",h=" + bitmap.height)
        // Exceptions never reach the caller. A fresh QualityResponse comes back instead, with
        // cleanScore 0 and every check failed.
        try {
            // Uses the same pixel copy as detectBitmap, and detectResponse is passed to
            // processQuality together with these bytes.
            val pixels = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(pixels)
            val buffer = pixels.array()

            val startTime = System.currentTimeMillis()
            val qualityRet =
                engine.processQuality(buffer, 10, bitmap.width, bitmap.height, 0, detectResponse)
            val cost = System.currentTimeMillis() - startTime
            pixels.clear()
            LogUtil.d(TAG,
                "detectQuality:" +
                        "Spend=" + cost + " ms," +
                        getBValue(qualityRet.isClean) + "Clean: " + qualityRet.cleanScore + "," +
                        getBValue(qualityRet.isComplete) + "Complete: " + qualityRet.completeScore + "," +
                        getBValue(qualityRet.isGoodlight) + "Goodlight: " + qualityRet.goodlightScore
            )
            return qualityRet
        } catch (e: Exception) {
            e.printStackTrace()
            val qualityRet = QualityResponse()
            qualityRet.cleanScore = 0f
            return qualityRet
        }
    }

    /* 图像质量检测,适用于任何系统(ARGB)
     @param mImgArgbData
     @param width
     @param height
     @param detectResponse
     @return
    **/
    fun detectARGBQuality(
        mImgArgbData: ByteArray,
        width: Int,
        height: Int,
        detectResponse: DetectResponse
    ): QualityResponse {
        try {
            // Takes ARGB bytes directly in place of a Bitmap, and is otherwise the same call and
            // log as detectQuality.
            val startTime = System.currentTimeMillis()
            val qualityRet = engine.processQuality(
                mImgArgbData,
                10,
                width,
                height,
                0,
                detectResponse
            )
            val cost = System.currentTimeMillis() - startTime
           LogUtil.d(TAG,
                "detectQuality:" +
                        "Spend=" + cost + " ms," +
                        getBValue(qualityRet.isClean) + "Clean: " + qualityRet.cleanScore + "," +
                        getBValue(qualityRet.isComplete) + "Complete: " + qualityRet.completeScore + "," +
                        getBValue(qualityRet.isGoodlight) + "Goodlight: " + qualityRet.goodlightScore
            )
            return qualityRet
        } catch (e: Exception) {
            // On failure a new QualityResponse comes back with cleanScore 1.0, where detectQuality
            // uses 0, so callers never see the exception.
            e.printStackTrace()
            val qualityRet = QualityResponse()
            qualityRet.cleanScore = 1.0f
            return qualityRet
        }
    }

    fun detectEmptyQuality(bitmap: Bitmap): QualityResponse {
        // Scores the whole image by passing a box that covers every pixel in place of a detected
        // one.
        return detectQuality(bitmap, getEmptyResult(bitmap))
    }

    fun initEngine(context: Activity): Boolean {
        // 初始化sdk，使用默认配置
        //设置日志
        OcrtaikangdetEngine.setLogger(OcrtaikangdetEngine.logTrace.toInt(), "", true)
        // Models load from the ocrtaikangdet_models assets folder, and the returned code alone
        // decides initSuccess.
        val ret: Int = engine.initModelFromAssets(context, "ocrtaikangdet_models")
       LogUtil.e(TAG,"initEngine result :$ret")
        // Stored so that later initSuccess and release calls can check it.
        initRet = ret
        return initSuccess()
    }

    fun release(): Boolean {
        //释放engine
        val uninitRet = if (initSuccess()) {
            engine.uninit()
        } else {
            -1
        }
        return uninitRet == OcrtaikangdetEngine.success
    }

    //返回覆盖整张图片的检测结果
    fun getEmptyResult(bitmap: Bitmap): DetectResponse {
        // Corners run clockwise from the top-left, so an 800x600 bitmap gives (0,0), (800,0),
        // (800,600) and (0,600). Only the box is set on the object.
        var ret = DetectResponse()
        val paintX = bitmap.width.toFloat()
        val paintY = bitmap.height.toFloat()

        val mDetectResult = DetectObject()
        val mImageBox = ImageBox()
        val corner0 = ImagePoint()
        corner0.x = 0f
        corner0.y = 0f
        mImageBox.p0 = corner0
        val corner1 = ImagePoint()
        corner1.x = paintX
        corner1.y = 0f
        mImageBox.p1 = corner1
        val corner2 = ImagePoint()
        corner2.x = paintX
        corner2.y = paintY
        mImageBox.p2 = corner2
        val corner3 = ImagePoint()
        corner3.x = 0f
        corner3.y = paintY
        mImageBox.p3 = corner3
        mDetectResult.box = mImageBox
        ret.objects = arrayOf<DetectObject>(mDetectResult)
        return ret
    }

    private fun getBValue(b: Boolean): String {
        // Builds the prefix for the quality log lines, so true with Clean prints isClean and false
        // prints notClean.
        return if (b) "is" else "not"
    }


    companion object {
        /**
         * Created on the first getInstance call under a lock, so concurrent first calls share one
         * instance. The public constructor still allows separate instances, each with its own
         * engine.
         */
        private val shared: DetectUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DetectUtil()
        }

        fun getInstance() = shared
    }
}
