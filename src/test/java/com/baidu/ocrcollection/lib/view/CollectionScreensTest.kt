/*
 * Robolectric tests for the collection screens: LauncherActivity, CropPreviewActivity,
 * ErrorTipDialog, EditActivity, CameraActivity and RetryActivity. Each test opens them the way the
 * library does, through OCRCollectionTool or the intent a previous screen started, which start()
 * checks and replays. The screens share the AppCache singleton, which setUp resets to a cap of 5
 * and one type. image() writes JPEG crops to disk for list entries. Every controller built is
 * recorded in opened so tearDown can destroy it, and the default uncaught-exception handler is
 * saved and restored around each test.
 */
package com.baidu.ocrcollection.lib.view

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.baidu.crop.DetectUtil
import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.fragment.ErrorTipDialog
import com.baidu.ocrcollection.lib.model.CollectionConfig
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.model.ImageInfo.ErrorType
import com.baidu.ocrcollection.lib.model.TypeInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.SharedPreferencesUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The collection screens, started as the library starts them. */
@RunWith(RobolectricTestRunner::class)
class CollectionScreensTest {
    /**
     * A getter, so every use reads the singleton as it is at that moment.
     */
    private val cache get() = AppCache.getInstance()
    private val auth = CollectionConfig.AuthInfo("licence.lic", "key")
    private var exitHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Raised per image so that ImageInfo objects built by image() never compare equal.
     */
    private var score = 0.5

    @Before
    fun setUp() {
        // LauncherActivity makes its handler (which exits the process) the default; keep ours
        exitHandler = Thread.getDefaultUncaughtExceptionHandler()
        cache.release()
        cache.retryImageInfo = null
        cache.photoSum = 5
        cache.setTypeInfo(TypeInfo().apply { typeName = "身份证"; addImageCode("1") })
    }

    /**
     * Every controller built here, so tearDown can close what a test left open.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Screens left open would redraw the shared image list that the next test clears.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        Thread.setDefaultUncaughtExceptionHandler(exitHandler)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper, then sleeps 20 ms of real time, until the condition holds or 10
     * seconds pass.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A white card on a dark background, 200x120. */
    private fun drawn(): Bitmap {
        // Landscape on purpose: a rotation turns its 200 width into 120, which the crop tests
        // check.
        val b = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)
        Canvas(b).apply {
            drawColor(Color.DKGRAY)
            drawRect(40f, 24f, 160f, 96f, Paint().apply { color = Color.WHITE })
        }
        return b
    }

    private fun image(type: ErrorType, name: String): ImageInfo {
        val file = File(RuntimeEnvironment.getApplication().filesDir, name)
        file.outputStream().use { drawn().compress(Bitmap.CompressFormat.JPEG, 90, it) }
        score += 0.01 // ImageInfo.equals compares type and scores only
        // The entry points at the JPEG just written and carries the given error type.
        return ImageInfo("身份证", score, score).apply { assertType = type; cropBitmapPath = file.path }
    }

    private fun host() = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { opened += it }.get()

    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /**
     * Takes the intent that the caller actually started, checks its target and builds the screen
     * with it, so the extras carry over.
     */
    private fun <T : Activity> start(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()
    }

    /** Clicks the view; [guarded] clicks wait out ClickUtil's 500 ms. */
    private fun click(root: View, id: Int, guarded: Boolean = false) {
        if (guarded) Thread.sleep(510)
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun click(a: Activity, id: Int, guarded: Boolean = false) = click(a.window.decorView, id, guarded)

    private fun dialog(a: FragmentActivity, tag: String): View {
        waitFor { a.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Saves happen after the click returns, so this polls until the file decodes.
     */
    private fun savedBitmap(info: ImageInfo): Bitmap {
        waitFor { BitmapFactory.decodeFile(info.cropBitmapPath) != null }
        return BitmapFactory.decodeFile(info.cropBitmapPath)
    }

    @Test
    fun launcherIsRefusedByTheLicenceAndOpensTheScreensBehindIt() {
        val host = host()
        // The test licence is not accepted, so the launcher refuses to open the camera below.
        OCRCollectionTool.startCollection(host, CollectionConfig().setSize(3).setAuthInfo(auth))
        val launcher = start(host, LauncherActivity::class.java)
        assertNull(launcher.actionBar) // no platform bar over the screen's own top bar
        click(launcher, R.id.btn_capture, true)
        assertNull(next(launcher))

        // behind the licence: this run inits the engine itself and gives the launcher the result
        val ready = DetectUtil.getInstance().initEngine(launcher)
        assertTrue(ready)
        // Hands the result to the private handleInitResult(boolean) by reflection, using the
        // primitive boolean type to match its signature.
        LauncherActivity::class.java.getDeclaredMethod("handleInitResult", java.lang.Boolean.TYPE)
            .apply { isAccessible = true }.invoke(launcher, ready)
        click(launcher, R.id.btn_capture, true)
        assertEquals(CameraActivity::class.java.name, next(launcher))
        click(launcher, R.id.btn_from_album, true)
        assertEquals(PhotoPickActivity::class.java.name, next(launcher))
        // Cancel needs no guard wait and finishes the launcher.
        click(launcher, R.id.btn_cancel)
        assertTrue(launcher.isFinishing)
    }

    /** Rotate, reset, confirm → the crop saved and added to the list. */
    @Test
    fun cropPreviewRotatesResetsAndSavesTheCropToTheList() {
        val host = host()
        val events = ArrayList<String>()
        OCRCollectionTool.startCollection(host, CollectionConfig().setSize(5).setAuthInfo(auth)
            .setTypeInfo(TypeInfo().apply { typeName = "身份证"; addImageCode("1") }).setEventListener { _, _, label, map -> events += label + "/" + map["classifyTag"] })
        val info = ImageInfo("身份证", 0.9, 0.9).apply { bitmap = drawn() }
        CropPreviewActivity.showCrop(info, host)
        val crop = start(host, CropPreviewActivity::class.java)
        assertEquals("身份证", text(crop, R.id.iv_type))
        // Reads the bitmap currently shown, so each call sees the latest rotation.
        val shown = { (crop.findViewById<ImageView>(R.id.iv_crop).drawable as BitmapDrawable).bitmap }
        // Rotating the 200x120 image shows it 120 wide; reset brings back 200.
        click(crop, R.id.iv_rotate)
        assertEquals(120, shown().width)
        click(crop, R.id.tv_reset)
        assertEquals(200, shown().width)
        click(crop, R.id.iv_confirm, true)
        waitFor { crop.isFinishing }
        // The same ImageInfo instance is the only entry in the list.
        assertSame(info, cache.imageInfoList.single())
        assertEquals(listOf("确认图片/身份证"), events) // the event listener gets the event and its params
        // The in-memory bitmap is dropped once the crop is saved; the file keeps the landscape
        // shape because of the reset.
        assertNull(info.bitmap)
        val saved = savedBitmap(info)
        assertTrue(saved.width > saved.height)
    }

    /** Retry mode: the crop goes to the retry callback, not the list. */
    @Test
    fun cropPreviewInRetryModeHandsTheCropToTheRetryCallback() {
        val host = host()
        var got: ImageInfo? = null
        OCRCollectionTool.reCollection(host, CollectionConfig().setAuthInfo(auth)
            .setErrorImage(image(ErrorType.PoorQuality, "error.jpg"))
            .setReTryCallback(object : CommonCallBack<ImageInfo> {
                override fun onSuccess(t: ImageInfo) { got = t }
                override fun onFailure(code: Int, msg: String?) {}
            }))
        // Discards the RetryActivity start made by reCollection, so start() below finds the crop
        // preview.
        shadowOf(host).nextStartedActivity
        val info = ImageInfo("身份证", 0.9, 0.9).apply { bitmap = drawn() }
        CropPreviewActivity.showCrop(info, host)
        val crop = start(host, CropPreviewActivity::class.java)
        Thread.sleep(510) // ClickUtil's guard
        crop.findViewById<View>(R.id.iv_confirm).performClick()
        // the screen is destroyed before the save reports back
        while (!crop.isFinishing || File(info.cropBitmapPath ?: "").length() == 0L) Thread.sleep(10)
        Thread.sleep(100)
        opened.last().pause().stop().destroy()
        waitFor { got != null }
        assertSame(info, got)
        assertTrue(savedBitmap(info).width > 0)
        // In retry mode the save also finishes the host, and the shared list stays empty.
        assertTrue(host.isFinishing)
        assertTrue(cache.imageInfoList.isEmpty())
        // The exit=true RetryActivity intent is started from the crop screen itself.
        val back = shadowOf(crop).nextStartedActivity
        assertEquals(RetryActivity::class.java.name, back.component?.className)
        assertTrue(back.getBooleanExtra("exit", false))
    }

    /** A corner dragged onto the opposite one cannot be cropped; confirm says so and closes its loading. */
    @Test
    fun cropPreviewRefusesAFoldedFrameAndClosesItsLoading() {
        val host = host()
        CropPreviewActivity.showCrop(ImageInfo("身份证", 0.9, 0.9).apply { bitmap = drawn() }, host)
        val crop = start(host, CropPreviewActivity::class.java)
        idle()
        val iv = crop.findViewById<ImageView>(R.id.iv_crop)
        // Maps image point (0,0) through the view's image matrix to get the top-left corner in
        // content coordinates.
        val p = floatArrayOf(0f, 0f).also { iv.imageMatrix.mapPoints(it) } // the top-left corner
        fun touch(action: Int, x: Float, y: Float) =
            iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + iv.paddingLeft, y + iv.paddingTop, 0))
        touch(MotionEvent.ACTION_DOWN, p[0], p[1])
        touch(MotionEvent.ACTION_MOVE, 1e5f, 1e5f) // onto the bottom-right one
        touch(MotionEvent.ACTION_UP, 1e5f, 1e5f)
        click(crop, R.id.iv_confirm, true)
        assertEquals("cannot crop correctly", ShadowToast.getTextOfLatestToast())
        assertNull(crop.supportFragmentManager.findFragmentByTag("loading"))
        // After the refusal the screen stays open so the frame can be fixed.
        assertFalse(crop.isFinishing)
    }

    /** The error dialog restored after process death, with neither its image nor its caller, closes. */
    @Test
    fun errorDialogRestoredWithoutItsStateCloses() {
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { opened += it }
        // The callback and image are set only by newInstance; a restored instance has neither.
        ErrorTipDialog.newInstance(object : SimpleCallBack<Int> { override fun onResult(t: Int) {} },
            image(ErrorType.PoorQuality, "tip.jpg")).show(c.get().supportFragmentManager, "preCrop")
        dialog(c.get(), "preCrop")
        ErrorTipDialog::class.java.getDeclaredField("imageInfo").set(null, null) // gone with the process
        // recreate restores the dialog fragment, which then closes itself because its image is
        // gone.
        c.recreate()
        idle()
        assertNull(c.get().supportFragmentManager.findFragmentByTag("preCrop"))
    }

    /** Grid, tips, delete, preview, re-crop. */
    @Test
    fun editShowsTipsDeletesPreviewsAndRecrops() {
        val ok = image(ErrorType.OK, "ok.jpg")
        val poor = image(ErrorType.PoorQuality, "poor.jpg")
        val wrong = image(ErrorType.ImageTypeError, "wrong.jpg")
        // One entry per verdict, so each grid cell shows a different tip or none.
        cache.imageInfoList.addAll(listOf(ok, poor, wrong))
        val edit = Robolectric.buildActivity(EditActivity::class.java).setup().also { opened += it }.get()
        assertNull(edit.actionBar)
        val grid = edit.findViewById<RecyclerView>(R.id.recycler_view)
        fun item(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView
        fun tip(i: Int) = item(i).findViewById<TextView>(R.id.tv_tip)
        waitFor { grid.childCount == 3 }
        assertEquals(View.GONE, tip(0).visibility)
        assertEquals("图片质量不佳", tip(1).text.toString())
        assertEquals("图片类型不符", tip(2).text.toString())
        // 3 of the cap of 5 set in setUp.
        assertEquals("已采集图片（3/5）", text(edit, R.id.tv_max_count))

        // Delete asks first; confirming removes poor from the list, deletes its file and lowers
        // the count.
        click(item(1), R.id.iv_delete)
        click(dialog(edit, "delete"), R.id.btn_confirm)
        assertEquals(listOf(ok, wrong), cache.imageInfoList)
        assertFalse(File(poor.cropBitmapPath).exists())
        assertEquals("已采集图片（2/5）", text(edit, R.id.tv_max_count))

        waitFor { grid.childCount == 2 }
        click(item(0), R.id.rl_root)
        // The preview numbers the tapped item, 1 of the 2 left.
        assertEquals("1/2", text(edit, R.id.tv_total))
        assertEquals("身份证", text(edit, R.id.iv_type))
        val old = ok.cropBitmapPath
        // Editing and confirming saves a new crop file under a new path and deletes the old file.
        click(edit, R.id.tv_edit)
        click(edit, R.id.iv_confirm, true)
        waitFor { ok.cropBitmapPath != old }
        assertTrue(savedBitmap(ok).width > 0)
        assertFalse(File(old).exists())
    }

    /** The mode dialog, the full toast and the upload. */
    @Test
    fun editOffersTheModeDialogAndHandsTheListOnUpload() {
        cache.imageInfoList.add(image(ErrorType.OK, "a.jpg"))
        var got: List<ImageInfo>? = null
        OCRCollectionTool.arrayCallback = object : CommonCallBack<ArrayList<ImageInfo>> {
            override fun onSuccess(t: ArrayList<ImageInfo>) { got = ArrayList(t) }
            override fun onFailure(code: Int, msg: String?) {}
        }
        val edit = Robolectric.buildActivity(EditActivity::class.java).setup().also { opened += it }.get()
        click(edit, R.id.cons_continue)
        // Album mode keeps the edit screen open, while capture mode finishes it.
        click(dialog(edit, "modeDialog"), R.id.btn_from_album)
        assertEquals(PhotoPickActivity::class.java.name, next(edit))
        assertFalse(edit.isFinishing)
        click(edit, R.id.cons_continue)
        click(dialog(edit, "modeDialog"), R.id.btn_capture)
        assertEquals(CameraActivity::class.java.name, next(edit))
        assertTrue(edit.isFinishing)

        // With the cap lowered to 1 and one image held, continuing is refused with the full toast.
        cache.photoSum = 1
        click(edit, R.id.cons_continue)
        assertEquals("图片数量已达上限，无法继续添加", ShadowToast.getTextOfLatestToast())
        // Upload hands the list to arrayCallback, clears the shared list and starts the next
        // screen with exit=true.
        click(edit, R.id.cons_start_upload, true)
        assertEquals("身份证", got!!.single().type)
        assertTrue(cache.imageInfoList.isEmpty())
        assertTrue(shadowOf(edit).nextStartedActivity.getBooleanExtra("exit", false))
    }

    /** Dialogs: the guide on first use, the warm prompt with no images, the quit dialog with some. */
    @Test
    fun cameraShowsTheGuideAndAsksBeforeLeaving() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val cam = Robolectric.buildActivity(CameraActivity::class.java).setup().also { opened += it }.get()
        click(dialog(cam, "guid"), R.id.btn_confirm)
        // Confirming the guide stores firstShow false, so cam2 below opens without it.
        assertFalse(SharedPreferencesUtil.getBoolean(cam, "firstShow", true))
        // With no images, back asks through the warm prompt: cancel stays, confirm finishes.
        cam.onBackPressed()
        click(dialog(cam, "warmtip"), R.id.btn_cancel)
        assertFalse(cam.isFinishing)
        cam.onBackPressed()
        click(dialog(cam, "warmtip"), R.id.btn_confirm)
        assertTrue(cam.isFinishing)

        // With one image held, the close button asks through the "quite" dialog instead.
        cache.imageInfoList.add(image(ErrorType.OK, "c.jpg"))
        val cam2 = Robolectric.buildActivity(CameraActivity::class.java).setup().also { opened += it }.get()
        idle()
        assertNull(cam2.actionBar)
        assertNull(cam2.supportFragmentManager.findFragmentByTag("guid"))
        click(cam2.findViewById<View>(R.id.rl_camera_top), R.id.iv_close)
        click(dialog(cam2, "quite"), R.id.btn_cancel)
        assertFalse(cam2.isFinishing)
        click(cam2.findViewById<View>(R.id.rl_camera_top), R.id.iv_close)
        click(dialog(cam2, "quite"), R.id.btn_confirm)
        assertTrue(cam2.isFinishing)
    }

    @Test
    fun retryShowsTheImageAndTipAndClearsTheRetryImageOnClose() {
        val host = host()
        OCRCollectionTool.reCollection(host, CollectionConfig().setAuthInfo(auth)
            .setErrorImage(image(ErrorType.ImageTypeError, "retry.jpg")))
        val retry = start(host, RetryActivity::class.java)
        assertNull(retry.actionBar)
        // The tip text follows the error image's ImageTypeError verdict.
        assertEquals("图片不符合要求：图片类型错误", text(retry, R.id.tv_error_tip))
        val iv = retry.findViewById<ImageView>(R.id.iv_image)
        waitFor { iv.drawable is BitmapDrawable }
        // Both retake buttons are guarded and each starts its own screen.
        click(retry, R.id.cons_capture, true)
        assertEquals(CameraActivity::class.java.name, next(retry))
        click(retry, R.id.cons_from_album, true)
        assertEquals(PhotoPickActivity::class.java.name, next(retry))
        click(retry, R.id.iv_close)
        assertTrue(retry.isFinishing)
        // Closing the retry screen also clears the shared retryImageInfo.
        assertNull(cache.retryImageInfo)
    }
}
