/*
 * Keeps four crop corners in bitmap pixels, and maps them to view coordinates through bitmapToView
 * on every draw and touch. A dragged finger goes back through the inverse of that matrix.
 * setImageToCrop must come first: until it sets a bitmap and corners, drawing adds nothing and
 * touches go to ImageView. crop dereferences both bitmap and corners, so it needs a prior
 * setImageToCrop with a non-null bitmap. canRightCrop returns true only in that state and only
 * with a convex frame.
 */
package com.baidu.crop.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import com.baidu.crop.DetectUtil
import me.pqpo.smartcropperlib.SmartCropper

/**
 * Shows an image with a four-corner crop frame whose corners can be dragged. The corners start on the
 * document DetectUtil finds (auto scan on) or on the whole image (auto scan off, or nothing found).
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    private var bitmap: Bitmap? = null
    /**
     * Read only by setImageToCrop, so changing it leaves the current corners as they are until the
     * next image.
     */
    private var autoScanEnable = false

    /**
     * Corners in bitmap pixels: top-left, top-right, bottom-right, bottom-left.
     */
    private var cropPoints: Array<Point>? = null
    /**
     * Index into cropPoints of the corner being dragged, or -1 when no drag is under way; set on
     * ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private var dragIndex = -1
    /**
     * Turns dp into pixels for the 2dp stroke, the 8dp handle radius and the 24dp touch reach.
     */
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x1e, 0x90, 0xff)
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    fun setAutoScanEnable(enable: Boolean) {
        autoScanEnable = enable
    }

    /**
     * Replaces the corners outright; a null bitmap clears them, which stops both the frame drawing
     * and dragging.
     */
    fun setImageToCrop(bmp: Bitmap?) {
        bitmap = bmp
        setImageBitmap(bmp)
        cropPoints = when {
            bmp == null -> null
            autoScanEnable -> detectPoints(bmp)
            else -> fullImagePoints(bmp)
        }
        invalidate()
    }

    /**
     * True when the four corners make a convex quad, the only shape a perspective crop can straighten.
     */
    fun canRightCrop(): Boolean {
        val p = cropPoints ?: return false
        // Holds the turn direction of the first corner; every later corner must turn the same way.
        var sign = 0
        for (i in 0 until 4) {
            val a = p[i]
            val b = p[(i + 1) % 4]
            val c = p[(i + 2) % 4]
            // Z of the cross product of edges a→b and b→c, in Long so large coordinates can't
            // overflow Int. For the full frame of a 100×50 bitmap, a=(0,0), b=(100,0), c=(100,50)
            // gives 100·50 − 0·0 = 5000, positive, and all four corners come out positive.
            // Dragging a corner across the opposite edge turns one product negative.
            val cross = (b.x - a.x).toLong() * (c.y - b.y) - (b.y - a.y).toLong() * (c.x - b.x)
            // Three corners on one line, including two equal corners, give zero and the quad is
            // refused.
            if (cross == 0L) return false
            val s = if (cross > 0) 1 else -1
            if (sign != 0 && s != sign) return false
            sign = s
        }
        // A convex frame still fails when no bitmap is set.
        return bitmap != null
    }

    fun crop(): Bitmap {
        return SmartCropper.crop(bitmap!!, cropPoints!!)
    }

    private fun detectPoints(bmp: Bitmap): Array<Point> {
        val points = DetectUtil.getInstance().detectBitmap(bmp).outPoints
        // detectBitmap leaves every corner at (0,0) when it finds no document.
        if (points.all { it.x == 0 && it.y == 0 }) {
            return fullImagePoints(bmp)
        }
        // Builds a fresh four-element array of copied points, so the corners this view edits are
        // its own.
        return Array(4) { Point(points[it]) }
    }

    /**
     * Corners sit at width and height, one past the last pixel, the same bounds that dragging
     * clamps to.
     */
    private fun fullImagePoints(bmp: Bitmap) = arrayOf(
        Point(0, 0), Point(bmp.width, 0), Point(bmp.width, bmp.height), Point(0, bmp.height)
    )

    /**
     * Bitmap pixels to view coordinates: through the drawable's size, the image matrix and the padding.
     */
    private fun bitmapToView(): Matrix? {
        val bmp = bitmap ?: return null
        val d = drawable ?: return null
        val m = Matrix()
        // Scales bitmap pixels to drawable units first, because imageMatrix works on the
        // drawable's intrinsic size; a 1000-wide drawable over a 2000-wide bitmap scales x by 0.5.
        m.setScale(d.intrinsicWidth.toFloat() / bmp.width, d.intrinsicHeight.toFloat() / bmp.height)
        // postConcat applies imageMatrix after the scale, then the padding shift moves the result
        // into the view's own coordinates.
        m.postConcat(imageMatrix)
        m.postTranslate(paddingLeft.toFloat(), paddingTop.toFloat())
        return m
    }

    /**
     * Packs corner i as x at 2i and y at 2i+1, then maps all four in place.
     */
    private fun viewPoints(m: Matrix, points: Array<Point>): FloatArray {
        val pts = FloatArray(8)
        for (i in 0 until 4) {
            pts[2 * i] = points[i].x.toFloat()
            pts[2 * i + 1] = points[i].y.toFloat()
        }
        m.mapPoints(pts)
        return pts
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until corners exist and a drawable is set, the plain image is all that is drawn.
        val points = cropPoints ?: return
        val m = bitmapToView() ?: return
        val pts = viewPoints(m, points)
        val path = Path()
        path.moveTo(pts[0], pts[1])
        for (i in 1 until 4) path.lineTo(pts[2 * i], pts[2 * i + 1])
        path.close()
        canvas.drawPath(path, linePaint)
        for (i in 0 until 4) {
            // Each handle is filled white, then outlined in the frame colour at the same radius.
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], 8 * density, pointPaint)
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], 8 * density, linePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val points = cropPoints
        val m = bitmapToView()
        // Without corners or a matrix, touches behave as on a plain ImageView.
        if (points == null || m == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Picks the nearest corner within reach of the finger.
                val pts = viewPoints(m, points)
                // Reach is 24dp, 72 px at density 3. best shrinks to each closer match, and the <=
                // lets a later corner win a tie.
                var best = 24 * density
                dragIndex = -1
                for (i in 0 until 4) {
                    val dist = Math.hypot((pts[2 * i] - event.x).toDouble(), (pts[2 * i + 1] - event.y).toDouble())
                    if (dist <= best) {
                        best = dist.toFloat()
                        dragIndex = i
                    }
                }
                // Claims the gesture only when a corner was hit, so the following MOVE and UP
                // events arrive here; otherwise ImageView handles it.
                return dragIndex >= 0 || super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> if (dragIndex >= 0) {
                val inverse = Matrix()
                // The inverse of bitmapToView takes the finger position back to bitmap pixels.
                m.invert(inverse)
                val pt = floatArrayOf(event.x, event.y)
                inverse.mapPoints(pt)
                val bmp = bitmap!!
                // Clamped to 0..width and 0..height so a corner stays on the bitmap; a new Point
                // replaces the old one.
                points[dragIndex] = Point(
                    pt[0].toInt().coerceIn(0, bmp.width),
                    pt[1].toInt().coerceIn(0, bmp.height)
                )
                invalidate()
                return true
            }
            // Ending a drag consumes the event; an UP with no drag falls through to ImageView.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragIndex >= 0) {
                dragIndex = -1
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
