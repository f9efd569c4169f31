// Stand-in for OkGo's com.lzy.okgo.request.PostRequest: a form POST built and run with okhttp3,
// its answer handed to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PostRequest<T> {
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> headers(String name, String value) {
        headers.set(name, value);
        return this;
    }

    // The okhttp client here keeps no cache, so NO_CACHE needs nothing more.
    public PostRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    public PostRequest<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(url).headers(headers.build()).post(form.build()).build();
        // Only onSuccess or onError is ever called, whereas OkGo's real callbacks also get onStart
        // before the request and onFinish after it.
        OkGo.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Response<String> r = new Response<>(null, -1, e.getMessage(), e);
                main.post(() -> callback.onError(r));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) throws IOException {
                String body = raw.body() != null ? raw.body().string() : null;
                final Response<String> r = new Response<>(body, raw.code(), raw.message(), null);
                raw.close();
                if (raw.isSuccessful()) {
                    main.post(() -> callback.onSuccess(r));
                } else {
                    main.post(() -> callback.onError(r));
                }
            }
        });
    }
}
