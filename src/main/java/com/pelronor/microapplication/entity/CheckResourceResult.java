/*
 * Holds the outcome of a resource update check: an int result code, an error message, a resource
 * path and number, and optionally a file MD5. Objects are built through one of three constructors
 * and may then be changed through setters, except fileMD5, which has no setter.
 */
package com.pelronor.microapplication.entity;

/**
 * 检查更新返回的消息体
 */
public class CheckResourceResult {
    private int result;
    private String errorMsg;
    private String resourcePath;
    private String resourceNum;
    private String fileMD5;

    /**
     * Leaves result at 0 and every string field null until the setters are called.
     */
    public CheckResourceResult() {
    }

    /**
     * Leaves fileMD5 null, so getFileMD5 returns null for objects made this way.
     */
    public CheckResourceResult(int result, String errorMsg, String resourcePath, String resourceNum) {
        this.result = result;
        this.errorMsg = errorMsg;
        this.resourcePath = resourcePath;
        this.resourceNum = resourceNum;
    }

    /**
     * The only way to give fileMD5 a value.
     */
    public CheckResourceResult(int result, String errorMsg, String resourcePath, String resourceNum, String fileMD5) {
        this.result = result;
        this.errorMsg = errorMsg;
        this.resourcePath = resourcePath;
        this.resourceNum = resourceNum;
        this.fileMD5 = fileMD5;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourceNum() {
        return resourceNum;
    }

    public void setResourceNum(String resourceNum) {
        this.resourceNum = resourceNum;
    }

    @Override
    public String toString() {
        // fileMD5 is left out of this text, so two objects differing only in MD5 print the same.
        return "CheckResourceResult{" +
                "result=" + result +
                ", errorMsg='" + errorMsg + '\'' +
                ", resourcePath='" + resourcePath + '\'' +
                ", resourceNum='" + resourceNum + '\'' +
                '}';
    }
}
