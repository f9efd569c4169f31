/*
 * Holds one detection result: four corner points, an orientation value and a score.
 */
package com.baidu.crop

import android.graphics.Point

/**
 * Desc:   算法返回 封装类
 */
class DetectPoints {
    val outPoints = kotlin.arrayOf(
        Point(0, 0),
        Point(0, 0),
        Point(0, 0),
        Point(0, 0)
    )

    var orientation: Int = 0
    var score: Float = 0f
}
