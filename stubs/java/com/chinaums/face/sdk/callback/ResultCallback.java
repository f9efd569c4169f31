// Stand-in for the face-check service SDK's com.chinaums.face.sdk.callback.ResultCallback.
package com.chinaums.face.sdk.callback;

public interface ResultCallback {
    void onResult(String respCode, String respInfo);
}
