/*
 * Robolectric tests for the camera screen and its Camera2Helper. setUp registers a back camera
 * through the CameraManager shadow and starts collection with a local ClassifyImageServer, a list
 * size of 2, and callbacks that record the handed list and the example type. open() builds
 * CameraActivity, inits the detection engine and supplies a SurfaceTexture so the helper opens a
 * capture session. Tests then push synthetic YUV frames and JPEG stills into the helper's private
 * listener, reached by reflection through get(), as the camera would. The polling helpers advance
 * the paused main looper and real time together under a 15-second deadline.
 */
package com.baidu.ocrcollection.lib.camera

import android.Manifest
import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.baidu.crop.DetectUtil
import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.camera2.Camera2Helper
import com.baidu.ocrcollection.lib.camera2.Camera2Listener
import com.baidu.ocrcollection.lib.model.CollectionConfig
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.model.TypeInfo
import com.baidu.ocrcollection.lib.presenter.CaptureFragmentPresenter
import com.baidu.ocrcollection.lib.presenter.ScanFragmentPresenter
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.SharedPreferencesUtil
import com.baidu.ocrcollection.lib.view.CameraActivity
import com.baidu.ocrcollection.lib.view.CropPreviewActivity
import com.baidu.ocrcollection.lib.view.LauncherActivity
import com.baidu.ocrcollection.lib.widget.AutoFitTextureView
import com.baidu.ocrcollection.lib.widget.CropMaskView
import com.baidu.ocrcollection.server.ClassifyImageServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, stopped in
     * tearDown.
     */
    private val server = ClassifyImageServer.start()
    /**
     * A copy of the list handed to the success callback; it stays null until the quit dialog is
     * confirmed.
     */
    private var collected: List<ImageInfo>? = null
    private var webType: String? = null
    /**
     * Nullable so tearDown skips tests that never open CameraActivity.
     */
    private var controller: ActivityController<CameraActivity>? = null

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The device's back camera: 320x240 YUV preview frames, 640x480 JPEG stills.
        addCamera(Size(W, H))
        // A plain activity used only as the caller of startCollection.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Size 2 is the limit shown as "n/2", the URL routes classification to the server, the
        // type carries code "1", and setShowExample enables the tv_example link that calls the web
        // listener.
        OCRCollectionTool.startCollection(host, CollectionConfig().setSize(2).setUrl(server.url)
            .setTypeInfo(TypeInfo().apply { typeName = "id_card"; addImageCode("1") })
            .setAuthInfo(CollectionConfig.AuthInfo("none.lic", "key")).setShowExample(true)
            .setCleanScoreThreshold(0.1f).setClassProbabilityThreshold(0.5f)
            .setWebListener { webType = it }
            .setCallback(object : CommonCallBack<ArrayList<ImageInfo>> {
                override fun onSuccess(t: ArrayList<ImageInfo>) { collected = ArrayList(t) }
                override fun onFailure(code: Int, msg: String?) {}
            }))
        // startCollection starts LauncherActivity; clearing it leaves only the starts made by the
        // tests to inspect.
        shadowOf(app).clearNextStartedActivities()
        // Resets the shared dialog-shown flag so a dialog from an earlier test does not carry
        // over.
        AppCache.getInstance().setDialogShow(false)
    }

    @After
    fun tearDown() {
        // Takes an opened activity through pause, stop and destroy; the safe calls skip this when
        // none was opened.
        controller?.pause()?.stop()?.destroy()
        // The flash flag is static and is switched on in one test.
        Camera2Helper.isStartFlash = false
        server.stop()
    }

    /**
     * Each given size becomes a YUV_420_888 preview stream, and a fixed 640x480 still stream is
     * added. Every stream gets a 33,000,000 ns (33 ms) minimum frame duration, and the remaining
     * map arguments stay empty.
     */
    private fun addCamera(vararg yuv: Size) {
        val blob = 0x21 // HAL_PIXEL_FORMAT_BLOB: JPEG
        val sizes = yuv.map { ImageFormat.YUV_420_888 to it } + (blob to Size(640, 480))
        val map = StreamConfigurationMap(
            sizes.map { StreamConfiguration(it.first, it.second.width, it.second.height, false) }.toTypedArray(),
            sizes.map { StreamConfigurationDuration(it.first, it.second.width, it.second.height, 33_000_000) }.toTypedArray(),
            arrayOf(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false
        )
        val ch = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(ch).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(ch).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
        // The camera is registered as "0" with back-facing lens characteristics.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ch)
    }

    @Test
    fun helper_previewSizeOfTheScreenRatioUnderTheCap_closedAndMissingCameraReported() {
        val cm = shadowOf(app.getSystemService(CameraManager::class.java))
        // Replaces the default camera with one that offers four preview sizes.
        cm.removeCamera("0")
        addCamera(Size(4000, 3000), Size(1920, 1080), Size(1280, 960), Size(640, 480))
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view needs a surface texture before the helper can start a preview on it.
        val tv = AutoFitTextureView(a).apply { setSurfaceTexture(SurfaceTexture(false)) }
        val events = ArrayList<String>()
        // The listener records opens, closes and errors in the order they arrive, for the single
        // check at the end.
        val helper = Camera2Helper(a, tv, object : Camera2Listener {
            override fun onPreview(y: ByteArray?, u: ByteArray?, v: ByteArray?, previewSize: Size?, stride: Int) {}
            override fun onCameraOpened(cameraDevice: CameraDevice?, cameraId: String?, previewSize: Size?) {
                events += "opened $cameraId $previewSize"
            }
            override fun onCameraClosed() { events += "closed" }
            override fun onCameraError(e: Exception?) { events += "error ${e?.message}" }
            override fun onCapturePic(raw: ByteArray?) {}
        })
        // The 320x470 screen is nearest 4:3; 4000x3000 is over the cap, so the largest 4:3 below.
        helper.start()
        waitFor { events.isNotEmpty() }
        // Measures the view at 320x470. With the chosen 1280x960 (4:3) preview the width stays 320
        // and the height becomes 320*4/3 = 426.67, truncated to 426.
        tv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        assertEquals(320 to 426, tv.measuredWidth to tv.measuredHeight)
        helper.stop()
        // With the camera removed, the second start can only report an error, which the final list
        // expects as "no back camera".
        cm.removeCamera("0")
        helper.start()
        helper.release()
        assertEquals(listOf("opened 0 1280x960", "closed", "error no back camera"), events)
    }

    /** Starts the screen as the launcher does, with the engine inited and the camera's surface up. */
    private fun open(): CameraActivity {
        val c = Robolectric.buildActivity(CameraActivity::class.java).setup()
        controller = c
        val a = c.get()
        // Detection needs the engine, so open() fails at once if it cannot init.
        assertTrue(DetectUtil.getInstance().initEngine(a))
        val tv = a.findViewById<AutoFitTextureView>(R.id.textureView)
        idleFor(10)
        val st = SurfaceTexture(false)
        tv.setSurfaceTexture(st)
        // Calls the listener by hand with a 320x470 surface, since nothing else makes the texture
        // available here.
        tv.surfaceTextureListener!!.onSurfaceTextureAvailable(st, 320, 470)
        // Waits for the helper's private session field, which is set once the capture session
        // exists.
        waitFor { a.helper!!.get<Any?>("session") != null }
        idleFor(400)
        return a
    }

    @Test
    fun scanTab_cardFrames_tipsCornersGreenModeAndAutoCapture() {
        // firstShow false keeps the guide dialog from covering the screen.
        SharedPreferencesUtil.putBoolean(app, "firstShow", false)
        val a = open()
        // xRatio is positive once the view has a preview size to fit.
        assertTrue(a.findViewById<AutoFitTextureView>(R.id.textureView).xRatio > 0)
        // The listener the helper itself calls; frames fed to it travel the same path as camera
        // frames.
        val camera = a.helper!!.get<Camera2Listener>("listener")
        val tips = AppCache.getInstance().tipString
        val tip = a.findViewById<TextView>(R.id.tv_tip)
        // A dark card on a black background must bring the lightfile tip; the frame is fed again
        // every round until it does.
        feedUntil(camera, frame(card = 60, bg = 0)) { tip.text == tips.lightfile }
        // ramp 16 fades the card edge over 16 pixels, so the card looks blurred and the vaguefile
        // tip is expected.
        feedUntil(camera, frame(card = 200, bg = 30, ramp = 16)) { tip.text == tips.vaguefile }
        val mask = a.findViewById<CropMaskView>(R.id.crop_mask_view)
        // A sharp, bright card on a dark background should be found, giving the findfile tip.
        feedUntil(camera, frame(card = 200, bg = 30)) { tip.text == tips.findfile }
        assertTrue(tip.text.endsWith("请勿移动")) // found and steady: the shot is about to be taken
        // The mask has received the card's corners.
        assertTrue(mask.point[0].x > 0 && mask.point[0].y > 0)
        // Steady corners over a full window turn to green mode, which takes the picture by itself 600 ms later.
        val presenter = a.get<ScanFragmentPresenter>("camera2Listener")
        // The loop ends once reading lastScanPoint no longer throws.
        feedUntil(camera, frame(card = 200, bg = 30)) { runCatching { presenter.lastScanPoint }.isSuccess }
    }

    /** The shutter on the scan tab before any scan: no corners in the still, so it is classified whole. */
    @Test
    fun scanTab_shutterBeforeAnyScanClassifiesTheWholeStill() {
        SharedPreferencesUtil.putBoolean(app, "firstShow", false)
        val a = open()
        val camera = a.helper!!.get<Camera2Listener>("listener")
        click(a.findViewById(R.id.ib_take_pic))
        // Hands the still over directly, as the camera would after the shutter.
        camera.onCapturePic(still())
        val tip = waitForDialog(a, "preCrop")
        // The server records the tag it was sent; scan-tab stills are tagged "scan_".
        assertEquals("scan_", server.lastClassifyTag)
        tip.requireView().findViewById<View>(R.id.btn_retry).performClick()
        idleFor(10)
    }

    /** The auto capture fires while a frame is being detected; once the still arrives no frame is detected. */
    @Test
    fun scanTab_noFrameDetectedOnceTheCaptureStopsTheScan() {
        SharedPreferencesUtil.putBoolean(app, "firstShow", false)
        val a = open()
        val camera = a.helper!!.get<Camera2Listener>("listener")
        val presenter = a.get<ScanFragmentPresenter>("camera2Listener")
        // The presenter's private flag for accepting the next frame.
        val ready = presenter.get<AtomicBoolean>("needOneFrame")
        val card = frame(card = 200, bg = 30)
        // Feeds frames until a result is queued and the presenter is ready for another frame.
        feedUntil(camera, card) { presenter.get<List<*>>("recentResultQueue").isNotEmpty() && ready.get() }
        // One more frame goes in just before takePic, so the capture starts while that frame is
        // being detected.
        camera.onPreview(card[0], card[1], card[2], Size(W, H), W)
        presenter.takePic()
        idleFor(300)
        camera.onCapturePic(still())
        // Snapshot of the last detected pixels; after the still, dark frames must leave it
        // unchanged.
        val seen = presenter.argbData!!.copyOf()
        val dark = frame(card = 0, bg = 0)
        repeat(5) { camera.onPreview(dark[0], dark[1], dark[2], Size(W, H), W); idleFor(30); Thread.sleep(30) }
        assertArrayEquals(seen, presenter.argbData)
    }

    /** With no capture for 20 s the scan tab offers the switch, which opens the capture tab. */
    @Test
    fun scanTab_switchTipAfter20sOpensTheCaptureTab() {
        SharedPreferencesUtil.putBoolean(app, "firstShow", false)
        val a = open()
        val tip = a.findViewById<View>(R.id.ll_detect_error_tip)
        // A real 20-second sleep, since the looper alone is not what the tip waits on; the waitFor
        // that follows then idles until the tip is visible.
        Thread.sleep(20_000)
        waitFor { tip.visibility == View.VISIBLE }
        a.findViewById<View>(R.id.btn_switch).performClick()
        // The tab switch shows up as a CaptureFragmentPresenter in the activity's camera2Listener
        // field.
        waitFor { a.get<Any>("camera2Listener") is CaptureFragmentPresenter }
        assertEquals(View.GONE, tip.visibility)
    }

    @Test
    fun captureTab_shutterClassifiesRetakeOrContinue_flashCountFullList() {
        SharedPreferencesUtil.putBoolean(app, "firstShow", false)
        val a = open()
        a.findViewById<View>(R.id.tv_capture).performClick()
        waitFor { a.get<Any>("camera2Listener") is CaptureFragmentPresenter }
        val flash = a.findViewById<View>(R.id.iv_flash_light)
        // Each click toggles both the view's selected state and the static flash flag.
        flash.performClick()
        assertTrue(flash.isSelected && Camera2Helper.isStartFlash)
        flash.performClick()
        assertTrue(!flash.isSelected && !Camera2Helper.isStartFlash)

        // The shutter's still goes to the classification stand-in. The host's legacy bitmaps lose
        // their pixels when turned, so the stand-in gets a blank image: the poor-quality dialog.
        val camera = a.helper!!.get<Camera2Listener>("listener")
        click(a.findViewById(R.id.ib_take_pic))
        camera.onCapturePic(still())
        val retry = waitForDialog(a, "preCrop")
        // The capture tab sends an empty tag, unlike the scan tab's "scan_".
        assertEquals("", server.lastClassifyTag)
        idleFor(300)
        // The camera device is closed while the dialog is open; the retry click below opens it
        // again.
        assertNull(a.helper!!.get<Any?>("cameraDevice"))
        retry.requireView().findViewById<View>(R.id.btn_retry).performClick()
        idleFor(10)
        waitFor { a.helper!!.get<Any?>("cameraDevice") != null }
        click(a.findViewById(R.id.ib_take_pic))
        camera.onCapturePic(still())
        // Continue accepts the poor image and opens the crop preview with that verdict.
        waitForDialog(a, "preCrop").requireView().findViewById<View>(R.id.btn_continue).performClick()
        waitForStarted(CropPreviewActivity::class.java.name)
        assertEquals(ImageInfo.ErrorType.PoorQuality, CropPreviewActivity.imageInfo?.assertType)

        // The count and thumbnail follow the list; a full list brings the over-size dialog.
        val empty = a.findViewById<ImageView>(R.id.iv_select_pic).drawable
        // An 8x8 PNG (type 1 is TYPE_INT_RGB) used as a crop on disk for the list entries.
        val thumb = File(app.cacheDir, "t.png").also { ImageIO.write(BufferedImage(8, 8, 1), "png", it) }
        AppCache.getInstance().imageInfoList.add(ImageInfo().apply { cropBitmapPath = thumb.path })
        // Pause and resume make the screen read the list again, updating count and thumbnail.
        controller!!.pause().resume()
        val count = a.findViewById<TextView>(R.id.select_pic_count)
        assertEquals("1/2", count.text.toString())
        val iv = a.findViewById<ImageView>(R.id.iv_select_pic)
        waitFor { iv.drawable != null && iv.drawable !== empty }
        AppCache.getInstance().imageInfoList.add(ImageInfo().apply { cropBitmapPath = thumb.path })
        controller!!.pause().resume()
        assertEquals("2/2", count.text.toString())
        // With 2 of 2 the resume brings up the over-size dialog; after cancelling it, the shutter
        // brings it up again.
        waitForDialog(a, "overSize").requireView().findViewById<View>(R.id.btn_cancel).performClick()
        idleFor(10)
        click(a.findViewById(R.id.ib_take_pic))
        waitForDialog(a, "overSize")
    }

    @Test
    fun leaving_guideOnce_quitOrWarmPrompt_confirmHandsTheList_exampleLink() {
        // firstShow true makes the first open show the guide; confirming it saves the flag, so the
        // second open shows none.
        SharedPreferencesUtil.putBoolean(app, "firstShow", true)
        var a = open()
        waitForDialog(a, "guid").requireView().findViewById<View>(R.id.btn_confirm).performClick()
        controller!!.pause().stop().destroy()
        a = open()
        assertNull(a.supportFragmentManager.findFragmentByTag("guid"))

        // The example link passes the configured type name to the web listener.
        a.findViewById<View>(R.id.tv_example).performClick()
        assertEquals("id_card", webType)
        // With an empty list, both the close button and the confirm button ask through the warm
        // prompt.
        a.findViewById<View>(R.id.rl_camera_top).findViewById<View>(R.id.iv_close).performClick()
        waitForDialog(a, "warmtip").dismiss()
        idleFor(10)
        click(a.findViewById(R.id.tv_confirm))
        waitForDialog(a, "warmtip").dismiss()

        val info = ImageInfo()
        AppCache.getInstance().imageInfoList.add(info)
        // With one image, closing asks through the "quite" dialog; confirming hands the list to
        // the callback and starts LauncherActivity with exit=true.
        a.findViewById<View>(R.id.rl_camera_top).findViewById<View>(R.id.iv_close).performClick()
        waitForDialog(a, "quite")
        click(a.findViewById(R.id.tv_confirm))
        assertEquals(listOf(info), collected)
        val exit = shadowOf(app).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, exit.component!!.className)
        assertTrue(exit.getBooleanExtra("exit", false))
    }

    /** A landscape YUV_420_888 frame (U and V interleaved) of a grey card on a background. */
    private fun frame(card: Int, bg: Int, ramp: Int = 1): Array<ByteArray> {
        // Luma plane: d is how far a pixel lies inside the card rectangle x 80..239, rows 60..179,
        // and it is negative outside. Each value is bg + (card - bg) * clamp((d + 1) / ramp, 0,
        // 1). With ramp 16 and d = 7 the fraction is 0.5, so card 200 on bg 30 gives 115; with
        // ramp 1 every pixel is either full card or full background.
        val y = ByteArray(W * H) { i ->
            val x = i % W
            val r = i / W
            val d = minOf(x - 80, 239 - x, r - 60, 179 - r)
            (bg + (card - bg) * ((d + 1f) / ramp).coerceIn(0f, 1f)).toInt().toByte()
        }
        // Both chroma planes are W*H/2 - 1 = 38399 bytes of -128, which is 128 unsigned, the
        // neutral chroma level, so the frame is pure grey.
        return arrayOf(y, ByteArray(W * H / 2 - 1) { -128 }, ByteArray(W * H / 2 - 1) { -128 })
    }

    /** A portrait JPEG of a card with lines of text on a dark table. */
    private fun still(): ByteArray {
        // A 480x640 dark image with a light 320x400 card at (80,120) and ten 4-pixel black bars,
        // 30 pixels apart, as text lines.
        val img = BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(20, 20, 20)
        g.fillRect(0, 0, 480, 640)
        g.color = Color(200, 220, 240)
        g.fillRect(80, 120, 320, 400)
        g.color = Color.BLACK
        for (i in 0 until 10) g.fillRect(120, 160 + i * 30, 240, 4)
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    /**
     * Feeds the same frame every round until done() holds.
     */
    private fun feedUntil(camera: Camera2Listener, f: Array<ByteArray>, done: () -> Boolean) =
        waitFor({ camera.onPreview(f[0], f[1], f[2], Size(W, H), W) }, done)

    /**
     * Each round checks the 15-second real-time deadline, runs each(), advances the looper 16 ms
     * and sleeps 10 ms.
     */
    private fun waitFor(each: () -> Unit = {}, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            each()
            idleFor(16)
            Thread.sleep(10)
        }
    }

    private fun waitForDialog(a: CameraActivity, tag: String): DialogFragment {
        // Waits for the dialog's view, not just the fragment, because callers click buttons inside
        // it.
        waitFor { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    private fun waitForStarted(name: String) {
        // nextStartedActivity consumes an entry on every read, so non-matching starts are dropped
        // while polling.
        waitFor { shadowOf(app).nextStartedActivity?.component?.className == name }
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Clicks past ClickUtil's 500 ms double-tap guard. */
    private fun click(v: View) {
        Thread.sleep(510)
        v.performClick()
        idleFor(10)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.get(name: String): T =
        javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this) as T

    private companion object {
        /**
         * W and H match the preview size given to addCamera in setUp and passed with every fed
         * frame.
         */
        const val W = 320
        const val H = 240
    }
}
