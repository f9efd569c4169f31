package com.baidu.crop.utils

import kotlin.random.Random

object RandomUtil {
    /**
     * A random value in [0, 1).
     */
    fun getRandomDouble(): Double = Random.nextDouble()
}
