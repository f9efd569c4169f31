package com.baidu.vis.ocrtaikangdet;

/**
 * 分割结果
 */
public class SegmentResponse {
    /**
     *分割出来的小部分结果
     *
     */
    public SegmentPart[] parts;
}
