package com.baidu.ocrcollection.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import android.view.View

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    var xRatio=0f
    var yRatio=0f
    var isThinScreen = false

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int) {
        // Zero is allowed and means no ratio: onMeasure then takes the full spec size.
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height)
        } else {
            // Spec pixels per ratio unit. These are only updated while a ratio is set.
            xRatio = width.toFloat() / ratioWidth
            yRatio = height.toFloat() / ratioHeight
            //屏幕宽高比小于预览宽高比，保持宽度，按比例计算高度
            if (width.toFloat() / height < ratioWidth.toFloat() / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth )
                isThinScreen = true
            } else {
                isThinScreen = false
                // The view is relatively wider than the ratio, so the height is kept and the width
                // is derived from it.
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            }
        }
        Log.d("AutoFitTextureView","this w=$width,h=$height ,ratio.w=$ratioWidth,h=$ratioHeight isThinScreen =$isThinScreen,"
                +"onMeasure:xRatio= $xRatio yRatio= $yRatio")
    }
}
