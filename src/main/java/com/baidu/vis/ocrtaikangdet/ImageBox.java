package com.baidu.vis.ocrtaikangdet;

/**
 * 图像中的四边形框，由四个顶点组成
 */
public class ImageBox {
    /**
     * 第一个顶点坐标
     */
    public ImagePoint p0;
    /**
     * 第二个顶点坐标
     */
    public ImagePoint p1;
    /**
     * 第三个顶点坐标
     */
    public ImagePoint p2;
    /**
     * 第四个顶点坐标
     */
    public ImagePoint p3;
}
