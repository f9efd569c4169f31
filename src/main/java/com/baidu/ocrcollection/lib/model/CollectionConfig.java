/*
 * Holds the settings for an image collection run as a mutable bean: a count, a type descriptor,
 * callbacks for the finished image list and for a single retry image, event and web listeners, a
 * URL, two float thresholds, a tag, an error image, a tip builder and licensing info. Each outer
 * setter stores its value without checks and returns the same instance, so settings can be chained
 * in one expression. Getters return whatever was last set, or the field default.
 */
package com.baidu.ocrcollection.lib.model;

import com.baidu.ocrcollection.lib.utils.CommonCallBack;
import com.baidu.ocrcollection.lib.utils.TalkDataUtil;
import com.baidu.ocrcollection.lib.utils.TipStringBuilder;
import com.baidu.ocrcollection.lib.utils.WebHelperUtil;

import java.util.ArrayList;

/**
 * Fields never set keep Java defaults: 0 for size and both thresholds, null for references; only
 * showExample has an explicit initial value, false.
 */
public class CollectionConfig {
    private int size;

    private TypeInfo typeInfo;

    /**
     * Receives the whole ArrayList of collected ImageInfo, unlike reTryCallback, which takes a
     * single ImageInfo.
     */
    private CommonCallBack<ArrayList<ImageInfo>> callback;

    private TalkDataUtil.EventListener eventListener;

    private WebHelperUtil.WebOpenListener webListener;

    private boolean showExample = false;

    private String url;

    private AuthInfo authInfo;

    private float cleanScoreThreshold;

    private float classProbabilityThreshold;

    private String classifyTag;

    private CommonCallBack<ImageInfo> reTryCallback;

    private ImageInfo errorImage;

    private TipStringBuilder tipStringBuilder;

    /**
     * Returning this allows chaining, e.g. new CollectionConfig().setSize(3).setShowExample(true)
     * yields one object with size 3 and showExample true.
     */
    public CollectionConfig setTipStringBuilder(TipStringBuilder tipStringBuilder) {
        this.tipStringBuilder = tipStringBuilder;
        return this;
    }

    public float getCleanScoreThreshold() {
        return cleanScoreThreshold;
    }

    /**
     * Stored as given with no range check, so negative values or values above one pass through
     * unchanged.
     */
    public CollectionConfig setCleanScoreThreshold(float cleanScoreThreshold) {
        this.cleanScoreThreshold = cleanScoreThreshold;
        return this;
    }

    public CollectionConfig setClassProbabilityThreshold(float classProbabilityThreshold) {
        this.classProbabilityThreshold = classProbabilityThreshold;
        return this;
    }

    public float getClassProbabilityThreshold() {
        return classProbabilityThreshold;
    }

    public String getClassifyTag() {
        return classifyTag;
    }

    public CollectionConfig setClassifyTag(String classifyTag) {
        this.classifyTag = classifyTag;
        return this;
    }

    public CollectionConfig setShowExample(boolean showExample) {
        this.showExample = showExample;
        return this;
    }

    public CommonCallBack<ImageInfo> getReTryCallback() {
        return reTryCallback;
    }

    public ImageInfo getErrorImage() {
        return errorImage;
    }

    /**
     * Shares the ImageInfo type with reTryCallback, but the two are set independently and nothing
     * here links them.
     */
    public CollectionConfig setErrorImage(ImageInfo errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public CollectionConfig setReTryCallback(CommonCallBack<ImageInfo> reTryCallback) {
        this.reTryCallback = reTryCallback;
        return this;
    }

    public boolean isShowExample() {
        return showExample;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public CollectionConfig setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CollectionConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getSize() {
        return size;
    }

    /**
     * Zero or negative counts are accepted unchanged.
     */
    public CollectionConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public CollectionConfig setTypeInfo(TypeInfo typeInfo) {
        this.typeInfo = typeInfo;
        return this;
    }

    public CommonCallBack<ArrayList<ImageInfo>> getCallback() {
        return callback;
    }

    public CollectionConfig setCallback(CommonCallBack<ArrayList<ImageInfo>> callback) {
        this.callback = callback;
        return this;
    }

    public TalkDataUtil.EventListener getEventListener() {
        return eventListener;
    }

    public CollectionConfig setEventListener(TalkDataUtil.EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public WebHelperUtil.WebOpenListener getWebListener() {
        return webListener;
    }

    public CollectionConfig setWebListener(WebHelperUtil.WebOpenListener webListener) {
        this.webListener = webListener;
        return this;
    }

    public TipStringBuilder getTipStringBuilder() {
        return tipStringBuilder;
    }

    /**
     * Pairs an assets file name with a license key; the only constructor takes both, so there is
     * no no-argument form.
     */
    public static class AuthInfo {
        private String assetsFileName;

        private String licenseKey;

        public String getAssetsFileName() {
            return assetsFileName;
        }

        /**
         * Unlike the outer class, these setters return void and cannot be chained.
         */
        public void setAssetsFileName(String assetsFileName) {
            this.assetsFileName = assetsFileName;
        }

        public String getLicenseKey() {
            return licenseKey;
        }

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public AuthInfo(String assetsFileName, String licenseKey) {
            this.assetsFileName = assetsFileName;
            this.licenseKey = licenseKey;
        }
    }
}
