package com.baidu.ocrcollection.lib.utils

import android.graphics.Point

object MathUtil {
    /**
     * 求四个点的中心坐标,mCropPoints坐标顺序 左上 右上 右下 左下
     */
    fun getCenterPoint(mCropPoints: Array<Point>): Point {
        // Centre of the bounding box, not the mean of the points. At least four points are needed,
        // and integer division truncates: 0 and 5 give 2.
        val point = Point()
        val left =
            if (mCropPoints[0].x < mCropPoints[3].x) mCropPoints[0].x else mCropPoints[3].x.toInt()
        val right =
            if (mCropPoints[1].x > mCropPoints[2].x) mCropPoints[1].x else mCropPoints[2].x.toInt()
        val top =
            if (mCropPoints[0].y < mCropPoints[1].y) mCropPoints[0].y else mCropPoints[1].y.toInt()
        val bottom =
            if (mCropPoints[2].y > mCropPoints[3].y) mCropPoints[2].y else mCropPoints[3].y.toInt()
        point.x = (left + right) / 2
        point.y = (top + bottom) / 2
        return point
    }

    /**
     * 求方差
     */
    fun variance(x: IntArray): Double {
        // Population variance, divided by m; [1,2,3] gives 2/3. An empty array gives NaN.
        var sum = 0.0
        val m = x.size
        for (i in 0 until m) {
            sum += x[i].toDouble()
        }
        val dAve = sum / m//求平均值
        var dVar = 0.0
        for (i in 0 until m) {//求方差
            dVar += ((x[i] - dAve) * (x[i] - dAve))
        }
        return dVar / m
    }
}
