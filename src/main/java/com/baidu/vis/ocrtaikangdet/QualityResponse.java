package com.baidu.vis.ocrtaikangdet;

/**
 *质量结果
 */
public class QualityResponse {
    /**
     * 图像是否合格，true为合格，false为不合格
     */
    public boolean isAllgood;

    /**
     * 图像是否无遮挡，true为图像无遮挡，false为图像有遮挡
     */
    public boolean isNocover;

    /**
     * 图像是否清晰，true为图像清晰，false为图像不清晰
     */
    public boolean isClean;

    /**
     * 图像是否光线正常，true为光线正常，false为光线不正常
     */
    public boolean isGoodlight;

    /**
     * 图像是否图像完整，true为图像完整，false为图像不完整
     */
    public boolean isComplete;

    /**
     * 无遮挡置信度打分：0-1,分数越高图像没遮挡概率越大
     */
    public float nocoverScore;

    /**
     * 清晰置信度打分：0-1,分数越高越清晰
     */
    public float cleanScore;

    /**
     * 光线置信度打分：0-1,分数越高光线越正常
     */
    public float goodlightScore;

    /**
     * 完整性置信度打分：0-1,分数越高图像完整性越好
     */
    public float completeScore;
}
