/*
 * Mutable holder for one detection record: quality score and grade, corner position, image type,
 * unique code, direction and angle.
 */
package com.baidu.ocrcollection.lib.model

class Data {

    var `quality`: Double = 0.toDouble()//检测过程中的质量评估结果值

    var `class_info`: ClassInfo? = null

    var `quality_info`: String = ""

    var `quality_status`: Int = 0//质量评估等级

    var `position`: Position? = null//四边框点位

    var `imagetype`: String = ""//图片类型

    var `image_dir`: Int = 0

    var `imageCode`: String = ""//图片唯一标识码

    var angle: Double = 0.toDouble()
}
