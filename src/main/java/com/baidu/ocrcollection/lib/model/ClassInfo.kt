/*
 * Holds one class probability value, zero until a caller assigns it.
 */
package com.baidu.ocrcollection.lib.model

class ClassInfo {

    var `class_probability`: Double = 0.toDouble()
}
