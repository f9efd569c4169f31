/*
 * Holds one vertex of a detection box as float coordinates.
 */
package com.baidu.vis.ocrtaikangdet;

public class ImagePoint {
    /**
     * 该点的x坐标
     */
    public float x;
    /**
     * 该点的y坐标
     */
    public float y;
}
