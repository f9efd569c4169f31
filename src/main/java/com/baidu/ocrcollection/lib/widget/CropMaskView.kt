/*
 * Fills a quadrilateral given by four corner points, in a color taken from the _tool_maskColor
 * attribute, with yellow as the default. Callers push corners through updatePoint, which copies
 * them into the view's own points and schedules a redraw. onDraw then rebuilds one reused Path and
 * fills it, or draws nothing while the points count as unset. setGreenMode and resetPaintColor
 * switch the fill color between green and the styled color.
 */
package com.baidu.ocrcollection.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.MathUtil

/**
 * 按四个顶点绘制填充四边形蒙板的视图
 */
open class CropMaskView : View {

    /**
     * 画笔，用于绘制Camera取景框中的取景边框
     */
    private lateinit var mLinePaint: Paint

    /**
     * 画笔，用于绘制边框折线上的点
     */
    private lateinit var mDotPaint: Paint

    /**
     * 取景框中矩形四个顶点的坐标,像素点级别
     */
    private lateinit var mCropPoints: Array<Point>

    /**
     * 用于绘制四边形边框的路径
     */
    private val mPointLinePath: Path = Path()

    /**
     * 视图X方向上放大的倍数
     */
    private val mScaleX: Float
    /**
     * Kept after construction so resetPaintColor can restore it after setGreenMode.
     */
    private var originColor = 0
    private var mDensity = 0.0f
    /**
     * 视图Y方向上放大的倍数
     */
    private val mScaleY: Float
    /*
     *--------------------------------- 构造时初始化 ---------------------------------
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        // All other constructors delegate here, so this is the only initialization path. A null
        // context throws here.
        val ta = context!!.obtainStyledAttributes(attrs,R.styleable._tool_Crop)

        originColor = ta.getColor(R.styleable._tool_Crop__tool_maskColor, Color.YELLOW)
        ta.recycle()
        mDensity = resources.displayMetrics.density
        initPaints(originColor)
        // All four corners start at (0, 0), which checkPoints treats as unset, so nothing is drawn
        // until updatePoint supplies a first corner with nonzero x and y.
        mCropPoints = arrayOf(Point(0, 0), Point(0, 0), Point(0, 0), Point(0, 0))
        // Both scales are fixed at 1, so a corner at (120, 340) is drawn at view pixel (120, 340).
        mScaleX = 1.0F
        mScaleY = 1.0F
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)


    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0, 0)

    constructor(context: Context?) : this(context, null, 0, 0)

    private fun initPaints(maskColor: Int) {
        mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mLinePaint.color = maskColor
        mLinePaint.style = Paint.Style.FILL
        mDotPaint = Paint()
        mDotPaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        onDrawLines(canvas)
    }
    /*
    *--------------------------------- 画笔画图，画图事件函数 ---------------------------------
    */

    val point: Array<Point>
        get() = mCropPoints

    /**
     * 画点函数，用于画出取景边框中心点的辅助点
     */
    private fun drawDot(canvas: Canvas) {
        // A white circle of radius 30 is drawn first, then an orange circle of radius 28 on the
        // same centre, which leaves a 2-pixel white ring. Both radii are raw pixels and aren't
        // scaled by density.
        val centerPoint = MathUtil.getCenterPoint(mCropPoints)
        mDotPaint.color = Color.WHITE
        canvas.drawCircle(
            getViewPointX(centerPoint),
            getViewPointY(centerPoint),
            30F,
            mDotPaint
        )
        mDotPaint.color = resources.getColor(R.color._tool_orange)

        canvas.drawCircle(
            getViewPointX(centerPoint),
            getViewPointY(centerPoint),
            28F,
            mDotPaint
        )
    }

    /**
     * 通过取景框中的四个角点路径绘制四边形框
     */
    private fun onDrawLines(canvas: Canvas) {
        // A null path means the corners are unset, and the canvas is left untouched.
        val pointLinePath = resetPointPath()
        pointLinePath?.let {
            canvas.drawPath(it, mLinePaint)
        }
    }

    /**
     * 更新取景边框的位置函数
     * @param points 取景框中的四个点坐标数组
     */
    fun updatePoint(
        points: Array<Point>
    ) {
        // The values are copied into the existing Point objects, so later changes to the caller's
        // array don't affect this view. points needs at least four entries; extra entries are
        // ignored.
        for (index in mCropPoints.indices) {
            mCropPoints[index].x = points[index].x
            mCropPoints[index].y = points[index].y
        }
        Log.d(
            "CropLineView",
            "updatePoint: " + points.size + ",x=" + points[0].x + ",y=" + points[0].y + ":x=" + points[3].x + ",y=" + points[3].y
        )
        // postInvalidate allows this method to be called from a thread other than the UI thread.
        postInvalidate()
    }

    fun setGreenMode() {
        // Only the paint changes, and there is no invalidate, so the new color shows on the next
        // redraw.
        mLinePaint.color = resources.getColor(R.color._tool_crop_color_green)
    }
    fun resetPaintColor(){
        mLinePaint.color = originColor
    }

    private fun resetPointPath(): Path? {
        // Only the first corner is checked: a first corner of (0, 50) counts as unset even if the
        // other corners are valid.
        if (checkPoints(mCropPoints)) {
            // The single Path is cleared and rebuilt on every draw, and the returned object is
            // this shared field.
            mPointLinePath.reset()
            val p1 = mCropPoints[0]
            val p2 = mCropPoints[1]
            val p3 = mCropPoints[2]
            val p4 = mCropPoints[3]
            // The corners are joined in index order 0→1→2→3 and then closed, so they must follow
            // the perimeter. Otherwise the filled shape crosses itself.
            mPointLinePath.moveTo(getViewPointX(p1), getViewPointY(p1))
            mPointLinePath.lineTo(getViewPointX(p2), getViewPointY(p2))
            mPointLinePath.lineTo(getViewPointX(p3), getViewPointY(p3))
            mPointLinePath.lineTo(getViewPointX(p4), getViewPointY(p4))
            mPointLinePath.close()
            return mPointLinePath
        }
        return null
    }

    private fun getViewPointX(point: Point): Float {
        return getViewPointX(point.x.toFloat())
    }

    private fun getViewPointX(valueX: Float): Float {
        return valueX * mScaleX
    }

    private fun getViewPointY(point: Point): Float {
        return getViewPointY(point.y.toFloat())
    }

    private fun getViewPointY(valueY: Float): Float {
        return valueY * mScaleY
    }

    private fun dp2px(dpValue: Float): Float {
        return dpValue * mDensity
    }

    private fun checkPoints(points: Array<Point>): Boolean {
        // Returns true only when both x and y of the first corner are nonzero.
        return points[0].x != 0 && points[0].y != 0
    }
}
