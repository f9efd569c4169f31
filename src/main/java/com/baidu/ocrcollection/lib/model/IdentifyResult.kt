/*
 * Identification result with error number and message, log id and Ret list, all nullable.
 */
package com.baidu.ocrcollection.lib.model

class IdentifyResult {

    var `querysign`: String? = null
    var `logid`: String? = null
    var err_no: Int? = null
    var err_msg: String? = null
    var ret: List<Ret>? = null
}
