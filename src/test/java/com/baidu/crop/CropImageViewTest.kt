/*
 * Checks CropImageView's cropping inside a Robolectric activity: with auto scan it must crop the
 * detected card, and without auto scan or without a card it must crop the whole image. A frame
 * whose corner is dragged inside must not be croppable.
 */
package com.baidu.crop

import android.app.Activity
import android.graphics.Bitmap
import android.view.MotionEvent
import com.baidu.crop.view.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CropImageViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun view(autoScan: Boolean, image: IntArray) = CropImageView(activity).apply {
        setAutoScanEnable(autoScan)
        setImageToCrop(Cards.bitmap(image))
        // measure gets the bare sizes as specs in UNSPECIFIED mode, and layout fixes the bounds at
        // 200x150, the image's own size.
        measure(Cards.W, Cards.H)
        layout(0, 0, Cards.W, Cards.H)
    }

    private fun size(b: Bitmap) = b.width to b.height

    @Test
    fun cropsTheFoundCardOrTheWholeImage() {
        // DetectUtil is a shared singleton, so it is released first and the engine is started
        // fresh for this test.
        DetectUtil.getInstance().release()
        assertTrue(DetectUtil.getInstance().initEngine(activity))
        val scanned = view(true, Cards.card(230, 30, 0))
        assertTrue(scanned.canRightCrop())
        val card = scanned.crop()
        // Corners at 40..159 and 30..109 give 159 - 40 = 119 by 109 - 30 = 79.
        assertEquals(119 to 79, size(card))
        val pixels = IntArray(119 * 79).also { card.getPixels(it, 0, 119, 0, 0, 119, 79) }
        // 0xe6 is 230, the card's grey, so no background pixel made it into the crop.
        assertTrue(pixels.all { it == 0xffe6e6e6.toInt() })
        assertEquals(Cards.W to Cards.H, size(view(false, Cards.card(230, 30, 0)).crop()))
        assertEquals(Cards.W to Cards.H, size(view(true, Cards.card(128, 128, 0)).crop()))
        assertTrue(DetectUtil.getInstance().release())
    }

    @Test
    fun draggingACornerInsideMakesTheFrameUncroppable() {
        val v = view(false, Cards.card(230, 30, 0))
        // Down near the frame's top-left corner at (1, 1), then dragged deep inside the image to
        // (150, 100).
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 150f, 100f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 150f, 100f, 0))
        assertFalse(v.canRightCrop())
        // A view with no image is not croppable either.
        assertFalse(CropImageView(activity).canRightCrop())
    }
}
