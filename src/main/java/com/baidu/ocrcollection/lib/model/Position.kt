package com.baidu.ocrcollection.lib.model

/**
 * Four-corner position of a detected image, as the classification server may send it; nothing
 * reads its fields, so none are declared.
 */
class Position
