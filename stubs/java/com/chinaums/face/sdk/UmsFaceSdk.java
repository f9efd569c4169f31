// Stand-in for the face-check service SDK's com.chinaums.face.sdk.UmsFaceSdk: a plain local service
// (no sign-in server): init keeps the environment, regist checks the parameters it gets and answers.
package com.chinaums.face.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chinaums.face.sdk.callback.ResultCallback;
import com.chinaums.opensdk.cons.OpenNetConst;

public class UmsFaceSdk {
    public static final String CODE_OK = "0000";

    private static OpenNetConst.Environment environment;
    private static String registeredAppId;

    public static void init(Context context, OpenNetConst.Environment env, String appName) {
        environment = env;
        registeredAppId = null;
    }

    public static void regist(Activity activity, String appId, String timestamp, String nonce,
                              String signature, ResultCallback callback) {
        String[][] fields = {{"appId", appId}, {"timestamp", timestamp}, {"nonce", nonce}, {"signature", signature}};
        for (String[] f : fields) {
            if (TextUtils.isEmpty(f[1])) {
                callback.onResult("1001", f[0] + " is empty");
                return;
            }
        }
        registeredAppId = appId;
        callback.onResult(CODE_OK, "registered " + appId + " on " + environment.name());
    }

    public static OpenNetConst.Environment getEnvironment() {
        return environment;
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }
}
