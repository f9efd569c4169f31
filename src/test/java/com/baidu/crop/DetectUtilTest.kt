/*
 * Drives DetectUtil's engine directly on synthetic cards. It covers init twice, corner detection
 * on bitmap and RGBA input, and the empty results for a flat image and after release. It also
 * covers quality scores for sharp, dark and ramp-blurred cards, init against a missing model
 * folder, and a licence check that must not succeed. Tests release first because DetectUtil is a
 * singleton that other tests also start.
 */
package com.baidu.crop

import android.app.Activity
import com.baidu.crop.utils.LogUtil
import com.baidu.vis.ocrtaikangdet.OcrtaikangdetEngine
import com.baidu.vis.unified.license.AndroidLicenser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The detection engine behind DetectUtil, inited by the test itself, and the licence. */
@RunWith(RobolectricTestRunner::class)
class DetectUtilTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val util = DetectUtil.getInstance()

    @Test
    fun initDetectRelease() {
        LogUtil.setNeedLog(true)
        util.release()
        assertTrue(util.initEngine(activity))
        // A second init on a live engine still returns true, and the logs must show code 0 for the
        // first call and 10 for this one.
        assertTrue(util.initEngine(activity))
        val codes = ShadowLog.getLogsForTag("DetectUtil").map { it.msg }.filter { it.startsWith("initEngine") }
        assertEquals(listOf("initEngine result :0", "initEngine result :10"), codes)
        // After init the model folder must exist under filesDir with its placeholder file.
        assertTrue(File(activity.filesDir, "ocrtaikangdet_models/placeholder.txt").isFile)

        val found = util.detectBitmap(Cards.bitmap(Cards.card(230, 30, 0))).outPoints
        // Corners run clockwise from top-left, at the card's outermost pixels.
        val expected = listOf(40 to 30, 159 to 30, 159 to 109, 40 to 109)
        assertEquals(expected, found.map { it.x to it.y })
        // The ARGB path takes the RGBA bytes of the same picture, and its float box points, cut to
        // Int, must match the bitmap path.
        val box = util.detectARGBData(Cards.rgba(Cards.card(230, 30, 0)), Cards.W, Cards.H).objects.single().box
        assertEquals(expected, listOf(box.p0, box.p1, box.p2, box.p3).map { it.x.toInt() to it.y.toInt() })
        assertTrue(util.detectARGBData(Cards.rgba(Cards.card(128, 128, 0)), Cards.W, Cards.H).objects.isEmpty())
        // A flat image gives no box on the ARGB path, while the bitmap path still returns points,
        // with x 0.
        assertEquals(0, util.detectBitmap(Cards.bitmap(Cards.card(128, 128, 0))).outPoints[2].x)

        assertTrue(util.release())
        // Release resets the engine id to -1.
        assertEquals(-1L, util.engine.mEngineid)
        // Without an engine detectBitmap catches the failure and reports no corners.
        assertEquals(0, util.detectBitmap(Cards.bitmap(Cards.card(230, 30, 0))).outPoints[1].x)
        // and detectQuality reports a failed check with a clean score of 0.
        assertEquals(0f, util.detectEmptyQuality(Cards.bitmap(Cards.card(230, 30, 0))).cleanScore)
    }

    @Test
    fun qualityFallsForDarkOrBlurredImages() {
        util.release()
        assertTrue(util.initEngine(activity))
        val sharp = Cards.rgba(Cards.card(230, 30, 0))
        val response = util.detectARGBData(sharp, Cards.W, Cards.H)
        // Quality reads the detection response of the sharp card, and that response is reused for
        // the dark and blurred pictures so only the pixels differ.
        val good = util.detectARGBQuality(sharp, Cards.W, Cards.H, response)
        assertTrue(good.isAllgood)
        val dark = util.detectARGBQuality(Cards.rgba(Cards.card(50, 10, 0)), Cards.W, Cards.H, response)
        // Grey 50 on 10 must drop the light score under 0.3 while cleanness stays at or above it.
        assertTrue(dark.goodlightScore < 0.3f && !dark.isGoodlight && dark.cleanScore >= 0.3f)
        // A ramp of 10 px softens every edge, which must drop the clean score under 0.3 but keep
        // the light good.
        val blurred = util.detectQuality(Cards.bitmap(Cards.card(230, 30, 10)), response)
        assertTrue(blurred.cleanScore < 0.3f && !blurred.isClean && blurred.isGoodlight)
        // The full-frame box of detectEmptyQuality touches the edge: not complete.
        val whole = util.detectEmptyQuality(Cards.bitmap(Cards.card(230, 30, 0)))
        assertTrue(good.completeScore >= 0.08f && whole.completeScore < 0.04f && !whole.isComplete)
        assertTrue(util.release())
    }

    @Test
    fun initFailsWithoutModels() {
        val engine = OcrtaikangdetEngine()
        // The path names a folder that does not exist, so init must return nativeErr.
        assertEquals(OcrtaikangdetEngine.nativeErr, engine.init(File(activity.filesDir, "none").path + "/"))
        // A DetectUtil that was never inited reports false on release.
        assertFalse(DetectUtil().release())
    }

    @Test
    fun licenceRefused() {
        val ret = OcrtaikangdetEngine().authFromFile(activity, "license", "idl-license.ocr", true)
        assertNotEquals(AndroidLicenser.ErrorCode.SUCCESS, ret)
    }
}
