/*
 * Request options for both collection entry points, read from the page's JSON. Each field carries
 * a default, and when parsing returns null the callers use a fresh instance, so these defaults
 * apply.
 */
package com.pelronor.hybird.module.mdbaiduOCRCollect;

import java.util.ArrayList;

public class OCRParams {

    public TipParams tipParams = new TipParams() ;
    public ArrayList<String> typeList = new ArrayList<>() ;


    public String url = "http://ocr-test.example/develop/claims/v4p5/images/classifyImage";
    public int size = 20;
    public float cleanScoreThreshold =0.3f;
    public String classifyTag ="NC";
    public String typeName = "身份证";//类型名称

    /**
     * The only field without a default. reCollection answers with code -1 when it is null, while
     * startCollection never reads it.
     */
    public  ImageInfoParams imageInfoParams ;


    public class TipParams{
       public String tipScanTip = "请对准文件，并确保光线充足";
       public String tipNotMove = "识别到文件，请勿移动";
       public String tipTooCloseToEdge="距离过近，请将文件置于画面中央";
       public String tipNotComplete="识别区域距边缘较近，请远离";
       public String tipNotClean="画面模糊，请保持手机平稳";
       public String tipBadLight="画质较暗，请保持光线充足";
    }


}
