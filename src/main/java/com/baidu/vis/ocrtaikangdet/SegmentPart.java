package com.baidu.vis.ocrtaikangdet;

/**
 * 分割每个小部分
 */
public class SegmentPart {

    /**
     * 分割出的mask宽
     */
    public int width;
    /**
     * 分割出的mask高
     */
    public int height;

    /**
     * 分割出的mask部分内容
     */
    public byte[] mask;

    /**
     * 分割出的mask标签id
     */
    public int id;
}
