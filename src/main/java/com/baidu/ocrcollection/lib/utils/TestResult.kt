/*
 * Plain holder for a test run's total, hits and per-image records; nothing here keeps them
 * consistent.
 */
package com.baidu.ocrcollection.lib.utils

class TestResult {
    /**
     * 总的测试数量
     */
    var total: Int = 0

    /**
     * 命中数
     */
    var correctCount: Int = 0

    /**
     * 测试数据
     */
    val resultList = arrayListOf<TestImageInfo>()
}
