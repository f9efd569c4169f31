/*
 * Response envelope with return code, message, log id and user info, plus Data records that
 * fastjson reads from the capitalized "Data" key.
 */
package com.baidu.ocrcollection.lib.model

import com.alibaba.fastjson.annotation.JSONField

class DetectResponse {

    var `returnCode`: String = ""//请求错误码
    var `userInfo`: String = ""
    var `logId`: String = ""
    var `returnMsg`: String = ""
    @JSONField(name = "Data") var data: List<Data>? = null//返回检测检测信息
}
