/*
 * Plain fields; fail in MDModuleManager sets error and leaves data null.
 */
package com.pelronor.hybird.md.engine.entity;

/** A module's answer to a page call: the page's callback id, the data or the error. */
public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
}
