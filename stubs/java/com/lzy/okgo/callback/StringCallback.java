// Stand-in for OkGo's com.lzy.okgo.callback.StringCallback: receives the body as a String,
// called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
