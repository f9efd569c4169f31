/*
 * Holds one detection: class id, confidence score and quadrilateral box.
 */
package com.baidu.vis.ocrtaikangdet;

public class DetectObject {
    /**
     * 识别的类别
     */
    public int id;
    /**
     * 识别的置信度
     */
    public float score;
    /**
     * 识别的位置信息
     */
    public ImageBox box;
}
