/*
 * Stand-in for the vendor's licence client com.baidu.vis.unified.license.AndroidLicenser (the unified
 * licence library that checks an SDK licence file against the app and algorithm). No licence can be had
 * here, so every check is refused; the refusal and its reason are kept per algorithm for getErrorMsg.
 */
package com.baidu.vis.unified.license;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AndroidLicenser {
    public enum ErrorCode {
        SUCCESS,
        LICENSE_REFUSED
    }

    private static final AndroidLicenser INSTANCE = new AndroidLicenser();
    private final Map<Integer, String> errors = new HashMap<>();

    public static AndroidLicenser getInstance() {
        return INSTANCE;
    }

    public synchronized ErrorCode authFromFile(Context context, String licensePath, String licenseName,
                                               boolean fromAssets, int algorithmId) {
        // The context and fromAssets arguments are ignored and no file is read, whereas the vendor
        // library loads the licence file to check it.
        errors.put(algorithmId, "licence " + licensePath + "/" + licenseName + " refused for algorithm "
                + algorithmId + ": no licence service in this build");
        return ErrorCode.LICENSE_REFUSED;
    }

    public synchronized String getErrorMsg(int algorithmId) {
        String msg = errors.get(algorithmId);
        return msg != null ? msg : "no licence check has run for algorithm " + algorithmId;
    }
}
