/*
 * Builds 200x150 test pictures as packed opaque grey pixels, with Bitmap and RGBA-byte forms of
 * the same pixels.
 */
package com.baidu.crop

import android.graphics.Bitmap

/** Test images: a grey card at x 40..159, y 30..109 on a 200x150 ground; edges ramped over `ramp` px. */
object Cards {
    const val W = 200
    const val H = 150

    fun card(fg: Int, bg: Int, ramp: Int) = IntArray(W * H) { i ->
        val d = minOf(i % W - 40, 159 - i % W, i / W - 30, 109 - i / W)
        // d is the distance inside the card's nearest edge, negative outside: with ramp 0, d ≥ 0
        // gives fg and d < 0 gives bg; with ramp 10 the edge pixel (d 0) gets 30 + 200/11 ≈ 48 for
        // fg 230 on bg 30.
        val v = (bg + (fg - bg) * ((d + 1f) / (ramp + 1)).coerceIn(0f, 1f)).toInt()
        (0xff shl 24) or (v * 0x010101)
    }

    fun bitmap(colors: IntArray): Bitmap = Bitmap.createBitmap(colors, W, H, Bitmap.Config.ARGB_8888)

    /** RGBA bytes, the layout Bitmap.copyPixelsToBuffer gives on a device. */
    fun rgba(colors: IntArray) = ByteArray(colors.size * 4) { i ->
        if (i % 4 == 3) -1 else (colors[i / 4] shr (16 - 8 * (i % 4))).toByte()
    }
}
