package com.baidu.vis.ocrtaikangdet;

/**
 * 检测结果
 */
public class DetectResponse {
    /**
     * 矩形框识别结果列表
     */
    public DetectObject[] objects;
}
