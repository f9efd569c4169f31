/*
 * A plain holder filled field by field, where label starts empty and every coordinate starts at 0;
 * corner n is (xn, yn).
 */
package com.baidu.ocrcollection.lib.model

/**
 * A labelled image of the batch test's all.json: the expected type name and the four corners of
 * the document, clockwise from top-left.
 */
class Label {
    var label: String = ""
    var x1: Int = 0
    var y1: Int = 0
    var x2: Int = 0
    var y2: Int = 0
    var x3: Int = 0
    var y3: Int = 0
    var x4: Int = 0
    var y4: Int = 0
}
