package com.baidu.ocrcollection.lib.model

/**
 * One entry of IdentifyResult's ret list; nothing reads its fields, so none are declared.
 */
class Ret
