/*
 * Pairs an image name with its optional list of labels.
 */
package com.baidu.ocrcollection.lib.model

class ImageInfoBeanItem {

    var imagename: String = ""
    var labels: List<Label>? = null
}
