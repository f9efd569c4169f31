/*
 * Runs the OCR collection library against a ClassifyImageServer that is started fresh for each
 * test and stopped after it. Setup points the library at the server's URL with type 身份证 and code
 * 1, three photos, classify tag NC, and thresholds of 0.3 for cleanness and 0.5 for class
 * probability. The tests check the stored settings and the launched activity, classify synthetic
 * JPEGs through postV2 and convertV2, and expect a failure code with the server down. They also
 * run the batch test on a two-image folder, including after a cancelled run, and check the engine
 * init callback.
 */
package com.baidu.ocrcollection.lib

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.baidu.ocrcollection.lib.model.CollectionConfig
import com.baidu.ocrcollection.lib.model.DetectResponse
import com.baidu.ocrcollection.lib.model.ImageInfo.ErrorType
import com.baidu.ocrcollection.lib.model.TypeInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.AuthUtil
import com.baidu.ocrcollection.lib.utils.Base64Util
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.ConvertUtil
import com.baidu.ocrcollection.lib.utils.HttpUtil
import com.baidu.ocrcollection.lib.utils.ImageTestUtil
import com.baidu.ocrcollection.lib.utils.MCallBack
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TestResult
import com.baidu.ocrcollection.lib.view.LauncherActivity
import com.baidu.ocrcollection.server.ClassifyImageServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CollectionCoreTest {

    private lateinit var server: ClassifyImageServer
    private lateinit var activity: FragmentActivity

    /**
     * The tests expect a document of this colour to be typed 身份证 and one of the next colour 发票.
     */
    private val idCard = Color.rgb(200, 220, 240)
    private val invoice = Color.rgb(240, 200, 200)

    @Before
    fun setUp() {
        server = ClassifyImageServer.start()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // as the page module does: the library configured for the type "身份证" (code 1)
        val typeInfo = TypeInfo()
        typeInfo.typeName = "身份证"
        typeInfo.addImageCode("1")
        OCRCollectionTool.startCollection(
            activity, CollectionConfig().setUrl(server.url).setTypeInfo(typeInfo).setSize(3)
                .setClassifyTag("NC").setCleanScoreThreshold(0.3f).setClassProbabilityThreshold(0.5f)
                .setAuthInfo(CollectionConfig.AuthInfo("licence.lic", "key")).setShowExample(true)
        )
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** A 160x100 document of one colour, with black text lines unless flat, as JPEG bytes. */
    private fun jpeg(colour: Int, lines: Boolean): ByteArray {
        val w = 160
        // With lines, rows whose y % 16 is below 4 are black from x 10 to 150: rows 0-3, 16-19 and
        // so on up to 96-99, seven bands; without them the picture is flat.
        val pixels = IntArray(w * 100) { i ->
            if (lines && (i / w) % 16 < 4 && i % w in 10..150) Color.BLACK else colour
        }
        val os = ByteArrayOutputStream()
        Bitmap.createBitmap(pixels, w, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, os)
        return os.toByteArray()
    }

    /** postV2's answer: the DetectResponse, or the failure code. */
    private fun post(jpeg: ByteArray): Any {
        // The answer may come on another thread; the latch makes the test wait for it, and await
        // returning after countDown also makes the write to result visible here.
        val latch = CountDownLatch(1)
        var result: Any? = null
        HttpUtil.instance.postV2(Base64Util.byte2String(jpeg), object : CommonCallBack<DetectResponse> {
            override fun onSuccess(t: DetectResponse) {
                result = t
                latch.countDown()
            }

            override fun onFailure(code: Int, msg: String?) {
                result = code
                latch.countDown()
            }
        }, "")
        // Ten seconds without an answer fails the test rather than hanging it.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun startCollectionConfiguresClassification() {
        // startCollection must have launched LauncherActivity and stored the photo count, type,
        // example flag and licence key.
        assertEquals(LauncherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(3, AppCache.instance.photoSum)
        assertEquals("身份证", AppCache.getInstance().requireType)
        assertTrue(AppCache.instance.isShowExample)
        assertEquals("key", AuthUtil.licenseKey)

        val ok = ConvertUtil.convertV2(post(jpeg(idCard, true)) as DetectResponse)
        // The server records the classify tag it received, which must be NC from the config.
        assertEquals("NC", server.lastClassifyTag)
        assertEquals(ErrorType.OK, ok.assertType)
        assertEquals("身份证", ok.type)
        assertEquals("1", ok.imageCode)
        // Both scores must pass the configured thresholds of 0.3 and 0.5.
        assertTrue(ok.cleanScore!! >= 0.3 && ok.classProbability >= 0.5)

        // The flat picture of the same colour has no text edges and must come back PoorQuality,
        // with a clean score under 0.3.
        val blurred = ConvertUtil.convertV2(post(jpeg(idCard, false)) as DetectResponse)
        assertEquals(ErrorType.PoorQuality, blurred.assertType)
        assertTrue(blurred.cleanScore!! < 0.3)

        // The invoice colour is typed 发票 rather than the required 身份证, so the result is an
        // ImageTypeError.
        val other = ConvertUtil.convertV2(post(jpeg(invoice, true)) as DetectResponse)
        assertEquals(ErrorType.ImageTypeError, other.assertType)
        assertEquals("发票", other.type)
    }

    @Test
    fun postFailsWhenServerIsDown() {
        server.stop()
        // With the server stopped, postV2 must report failure code -1.
        assertEquals(-1, post(jpeg(idCard, true)))
    }

    /** A batch folder: a.jpg (an ID card) and b.jpg (an invoice), both labelled 身份证. */
    private fun batchDir(): File {
        val dir = File(activity.filesDir, "batch")
        File(dir, "img").mkdirs()
        File(dir, "img/a.jpg").writeBytes(jpeg(idCard, true))
        File(dir, "img/b.jpg").writeBytes(jpeg(invoice, true))
        // The labelled corners span the whole 160x100 picture, 0..159 by 0..99.
        val corners = "\"x1\":0,\"y1\":0,\"x2\":159,\"y2\":0,\"x3\":159,\"y3\":99,\"x4\":0,\"y4\":99"
        // Both images are labelled 身份证, so b.jpg, typed 发票, is the one mismatch.
        File(dir, "all.json").writeText(
            "[{\"imagename\":\"a.jpg\",\"labels\":[{\"label\":\"身份证\",$corners}]}," +
                    "{\"imagename\":\"b.jpg\",\"labels\":[{\"label\":\"身份证\",$corners}]}]"
        )
        return dir
    }

    /** Runs the batch test on dir and waits for its result (null if none within 20 s). */
    private fun runBatch(util: ImageTestUtil, dir: File): TestResult? {
        var result: TestResult? = null
        util.imageTest(activity, dir.path, object : SimpleCallBack<TestResult> {
            override fun onResult(t: TestResult) {
                result = t
            }
        })
        val end = System.currentTimeMillis() + 20_000
        // The main looper is idled on each pass so anything posted to it runs; the loop ends on a
        // result or after 20 s.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result
    }

    @Test
    fun batchTestCountsMismatches() {
        val dir = batchDir()
        val result = runBatch(ImageTestUtil(), dir)
        assertEquals(2, result!!.total)
        // One of two is correct, and only the mismatch is listed, with the type found for it.
        assertEquals(1, result.correctCount)
        assertEquals("发票", result.resultList.single().mapResultStr)
        // restult.txt in the batch folder must hold a line for b.jpg with its found type and its
        // label.
        assertTrue(File(dir, "restult.txt").readLines().contains("b.jpg 发票 身份证 invoice"))
    }

    @Test
    fun batchTestRunsAgainAfterACancelledRun() {
        val dir = batchDir()
        val util = ImageTestUtil()
        util.imageTest(activity, dir.path, object : SimpleCallBack<TestResult> {
            override fun onResult(t: TestResult) {}
        })
        // Idling lets the run show its loading dialog before the dialog is cancelled.
        shadowOf(Looper.getMainLooper()).idle()
        util.loading!!.dialog!!.cancel() // the user backs out of the loading dialog
        shadowOf(Looper.getMainLooper()).idle()
        // The same ImageTestUtil must finish a full run after the cancelled one, with the same
        // count as a fresh run.
        assertEquals(1, runBatch(util, dir)!!.correctCount)
    }

    @Test
    fun engineInitReportsFalseWhileLicenceRefuses() {
        var ready: Boolean? = null
        AuthUtil.initEngine(activity, MCallBack.BooleanCallBack { ready = it })
        // ready is checked right after the call, so the callback must already have run, with
        // false.
        assertEquals(false, ready)
    }
}
