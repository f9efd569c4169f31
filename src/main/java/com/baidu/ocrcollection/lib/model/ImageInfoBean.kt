/*
 * A named ArrayList type whose elements are ImageInfoBeanItem entries.
 */
package com.baidu.ocrcollection.lib.model

import java.util.ArrayList

class ImageInfoBean : ArrayList<ImageInfoBeanItem>()
