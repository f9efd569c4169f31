/*
 * Robolectric tests for the album picker, PhotoPickActivity. setUp writes three JPEGs with
 * staggered modification times into external storage, registers MediaProvider so the picker can
 * query them, and resets the shared AppCache singleton, whose photoSum cap, imageInfoList and
 * retryImageInfo the picker reads and writes. Each test calls start() to build the activity and
 * poll until the grid holds all three images, then clicks cells and the confirm button. Confirm
 * paths reach either a local ClassifyImageServer or a raw ServerSocket through HttpUtil's base
 * URL. Process-wide state such as the server and the retry callback is undone in finally blocks.
 */
package com.baidu.ocrcollection.lib.album

import android.Manifest
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.providers.media.MediaProvider
import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.HttpUtil
import com.baidu.ocrcollection.lib.view.EditActivity
import com.baidu.ocrcollection.lib.view.PhotoPickActivity
import com.baidu.ocrcollection.lib.view.RetryActivity
import com.baidu.ocrcollection.server.ClassifyImageServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PhotoPickActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Base directory for every image path; the album names the picker shows come from the folders
     * under it.
     */
    private val root = Environment.getExternalStorageDirectory()
    /**
     * a and c are kept so tests can compare srcAlbumPath against the Camera and Shots files; b is
     * only counted and never compared.
     */
    private lateinit var a: File
    private lateinit var c: File
    private lateinit var controller: ActivityController<PhotoPickActivity>

    @Before
    fun setUp() {
        // Newest first: c (folder Shots), then b and a (folder Camera).
        a = image("DCIM/Camera/a.jpg", 3000)
        image("DCIM/Camera/b.jpg", 2000)
        c = image("Pictures/Shots/c.jpg", 1000)
        // Registers MediaProvider under the "media" authority so the picker's image queries
        // resolve inside Robolectric.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        // Grants storage access before any activity is built, so the picker can read the files
        // written above.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Clears anything an earlier test left in the singleton. A null retryImageInfo keeps the
        // picker in normal mode, and photoSum 9 is the cap shown as "(n/9)".
        AppCache.instance.release()
        AppCache.instance.retryImageInfo = null
        AppCache.instance.photoSum = 9
    }

    @After
    fun tearDown() = AppCache.instance.release()

    /**
     * Writes a 64x48 single-colour JPEG and back-dates its modification time by ageSeconds,
     * returning the File through apply. A smaller age is newer, so c at 1000 s sorts first and a
     * at 3000 s sorts last.
     */
    private fun image(path: String, ageSeconds: Long) = File(root, path).apply {
        // Every path here has a folder part, so parentFile is never null.
        parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 220, 240))
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        setLastModified(System.currentTimeMillis() - ageSeconds * 1000)
    }

    /**
     * Each of up to 150 rounds advances the paused main looper by 50 ms and then sleeps 20 ms in
     * real time, so work on the looper and work on other threads can both finish. After the last
     * round the test fails, naming what it waited for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Starts the picker and waits until the "all images" grid is laid out. */
    private fun start(): Pair<PhotoPickActivity, RecyclerView> {
        // setup() runs create, start and resume, so the album load is already under way when this
        // returns.
        controller = Robolectric.buildActivity(PhotoPickActivity::class.java).setup()
        val activity = controller.get()
        assertNull(activity.actionBar) // its own top bar is not covered
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for a bound holder at position 2 as well as a count of 3, because click() needs a
        // view holder and not just the adapter size.
        waitFor("grid") { grid.adapter!!.itemCount == 3 && grid.findViewHolderForAdapterPosition(2) != null }
        return activity to grid
    }

    /**
     * The !! makes a click on a position that is not laid out fail immediately.
     */
    private fun click(grid: RecyclerView, position: Int) =
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    private fun confirm(activity: PhotoPickActivity) {
        Thread.sleep(900) // past the fast-click and toast windows of earlier clicks
        activity.findViewById<TextView>(R.id.btn_confirm).performClick()
    }

    private fun countText(activity: PhotoPickActivity) =
        activity.findViewById<TextView>(R.id.tv_select_pic_count).text.toString()

    @Test
    fun listsAlbumsWithCountsAndSwitchingAlbumChangesTheGrid() {
        val (activity, grid) = start()
        // Clicking the title opens the album popup; Robolectric's shadow keeps the latest
        // PopupWindow for the next line.
        activity.findViewById<TextView>(R.id.tv_select_title).performClick()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        // Builds each row with adapter.getView directly, so no layout pass is needed to read names
        // and counts.
        val rows = (0 until list.adapter.count).map {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.tv_dir_name).text.toString() + ":" +
                    row.findViewById<TextView>(R.id.tv_dir_count).text
        }
        // The "all images" entry comes first, then Shots, which holds the newest image, then
        // Camera with its two files.
        assertEquals(listOf("所有图片:3", "Shots:1", "Camera:2"), rows)

        // Row 2 is Camera, so the grid should shrink to its two images and the title should name
        // it.
        list.performItemClick(list, 2, list.adapter.getItemId(2))
        waitFor("Camera album") { grid.adapter!!.itemCount == 2 }
        assertEquals("从Camera中选择", activity.findViewById<TextView>(R.id.tv_select_title).text.toString())

        // The selected album is kept across saved state.
        val restored = controller.recreate().get().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for 2 rather than 3 items, which shows the recreated screen reopened Camera
        // instead of the full list.
        waitFor("restored album") { restored.adapter!!.itemCount == 2 }
    }

    @Test
    fun selectingPastTheLimitShowsTheToastAndKeepsTheCount() {
        // With a cap of 2, the third click must be refused.
        AppCache.instance.photoSum = 2
        val (activity, grid) = start()
        click(grid, 0)
        click(grid, 1)
        // Waits out the fast-click window so the refused click is really handled and not dropped
        // as a double tap.
        Thread.sleep(900)
        click(grid, 2)
        // The tip string is formatted with the cap, 2.
        assertEquals(activity.getString(R.string._tool_over_max_count_tips, 2), ShadowToast.getTextOfLatestToast())
        assertEquals("已选择(2/2)", countText(activity))
        // Reads each cell's iv_selected flag; only the first two cells should be marked.
        val selected = (0..2).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.iv_selected).isSelected }
        assertEquals(listOf(true, true, false), selected)
    }

    @Test
    fun confirmClassifiesOnlyNewImagesAndOpensEditActivity() {
        val server = ClassifyImageServer.start()
        try {
            // Points classification requests at the local server for this test only.
            HttpUtil.setBaseUrl(server.url)
            // An entry whose source is a is already in the list. The picker counts it as selected,
            // giving "(1/9)", and must not classify it again.
            val kept = ImageInfo().apply { srcAlbumPath = a.path; type = "kept" }
            AppCache.instance.imageInfoList.add(kept)
            val (activity, grid) = start()
            assertEquals("已选择(1/9)", countText(activity))
            // Position 0 is c, the newest image.
            click(grid, 0) // c
            confirm(activity)
            val started = { shadowOf(activity).peekNextStartedActivity() }
            // peekNextStartedActivity does not consume the intent, so started() can be read again
            // below.
            waitFor("EditActivity") { started() != null }
            assertEquals(EditActivity::class.java.name, started()!!.component!!.className)
            val list = AppCache.instance.imageInfoList
            assertEquals(2, list.size)
            // The earlier entry stays first, and it is the same instance rather than a rebuilt
            // one.
            assertSame(kept, list[0])
            assertEquals(c.path, list[1].srcAlbumPath)
            assertEquals("1", list[1].imageCode) // the stand-in's code for this colour
            // The new entry has a crop file on disk with content.
            assertTrue(File(list[1].cropBitmapPath!!).length() > 0)
        } finally {
            server.stop()
        }
    }

    @Test
    fun retryModeHandsTheOneImageToTheRetryCallback() {
        val server = ClassifyImageServer.start()
        var handed: ImageInfo? = null
        try {
            HttpUtil.setBaseUrl(server.url)
            // A non-null retryImageInfo switches the picker to retry mode, where the limit is one
            // image: "(0/1)".
            AppCache.instance.retryImageInfo = ImageInfo()
            OCRCollectionTool.retryCallback = object : CommonCallBack<ImageInfo> {
                override fun onSuccess(t: ImageInfo) { handed = t }
                // Any failure report fails the test at once.
                override fun onFailure(code: Int, msg: String?) = fail(msg)
            }
            val (activity, grid) = start()
            assertEquals("已选择(0/1)", countText(activity))
            click(grid, 0)
            confirm(activity)
            waitFor("RetryActivity") { shadowOf(activity).peekNextStartedActivity() != null }
            val intent = shadowOf(activity).peekNextStartedActivity()
            assertEquals(RetryActivity::class.java.name, intent.component!!.className)
            // The RetryActivity intent carries exit=true.
            assertTrue(intent.getBooleanExtra("exit", false))
            assertEquals(c.path, handed!!.cropBitmapPath)
            // In retry mode the image goes only to the callback; the shared list stays empty.
            assertTrue(AppCache.instance.imageInfoList.isEmpty())
        } finally {
            server.stop()
            // The callback is static, so it is cleared for later tests.
            OCRCollectionTool.retryCallback = null
        }
    }

    @Test
    fun cancellingTheLoadingDialogDropsLateAnswers() {
        // A one-shot loopback server on a free port with a backlog of one. Its answer is held back
        // until the loading dialog has been cancelled.
        val socket = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        // requested opens when the picker connects, cancelled is released by the test after the
        // cancel, and answered opens once the reply has been attempted.
        val requested = CountDownLatch(1)
        val cancelled = CountDownLatch(1)
        val answered = CountDownLatch(1)
        thread {
            socket.accept().use {
                requested.countDown()
                // The 10-second timeout keeps the thread from hanging forever if the test fails
                // before counting down.
                cancelled.await(10, TimeUnit.SECONDS)
                val body = """{"returnCode":"0","Data":[{"imagetype":"id_card","imageCode":"1","quality":0.9}]}"""
                // runCatching because the client may already have closed the connection after the
                // cancel, which would make the write throw.
                runCatching {
                    it.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n" +
                            "Content-Length: ${body.length}\r\nConnection: close\r\n\r\n$body").toByteArray())
                }
                answered.countDown()
            }
        }
        // Routes the picker's classification call to the socket above.
        HttpUtil.setBaseUrl("http://127.0.0.1:${socket.localPort}/classifyImage")
        val (activity, grid) = start()
        click(grid, 0)
        confirm(activity)
        waitFor("request") { requested.count == 0L }
        val loading = activity.supportFragmentManager.findFragmentByTag("loading") as DialogFragment
        // Cancels the dialog as a back press would, then idles so its cancel handling runs before
        // the answer is released.
        loading.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        cancelled.countDown()
        // Waits for the reply, then sleeps and idles so any late callback posted to the main
        // looper runs before the checks.
        answered.await(10, TimeUnit.SECONDS)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // The late answer added no image and started no screen.
        assertEquals(0, AppCache.instance.imageInfoList.size)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        socket.close()
    }

    @Test
    fun confirmWithoutNetworkShowsItsToast() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the picker should refuse to send at all.
        shadowOf(manager).setActiveNetworkInfo(null)
        val (activity, grid) = start()
        click(grid, 0)
        confirm(activity)
        assertEquals(activity.getString(R.string._tool_no_network), ShadowToast.getTextOfLatestToast())
        // No "loading" dialog was added, so the confirm stopped before any request.
        assertNull(activity.supportFragmentManager.findFragmentByTag("loading"))
    }
}
