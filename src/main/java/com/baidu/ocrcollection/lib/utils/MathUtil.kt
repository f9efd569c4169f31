/*
 * Geometry and statistics helpers: the centre of a four-point region's bounding box, and the
 * population variance of an int array.
 */
package com.baidu.ocrcollection.lib.utils

import android.graphics.Point

object MathUtil {
    /**
     * 求四个点的中心坐标,cropPoints坐标顺序 左上 右上 右下 左下
     */
    fun getCenterPoint(cropPoints: Array<Point>): Point {
        val point = Point()
        // Takes the smaller x of the left pair and the larger x of the right pair, and does the
        // same for y, relying on the stated point order. Points (0,0), (10,2), (12,9), (1,8) give
        // a box of 0..12 by 0..9 and a centre of (6,4) after integer division.
        val left =
            if (cropPoints[0].x < cropPoints[3].x) cropPoints[0].x else cropPoints[3].x
        val right =
            if (cropPoints[1].x > cropPoints[2].x) cropPoints[1].x else cropPoints[2].x
        val top =
            if (cropPoints[0].y < cropPoints[1].y) cropPoints[0].y else cropPoints[1].y
        val bottom =
            if (cropPoints[2].y > cropPoints[3].y) cropPoints[2].y else cropPoints[3].y
        point.x = (left + right) / 2
        point.y = (top + bottom) / 2
        return point
    }

    /**
     * 求方差
     */
    fun variance(x: IntArray): Double {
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
        // Divides by the count, not count-1: [1,3] has mean 2 and gives 1.0. An empty array gives
        // NaN.
        return dVar / m
    }
}
