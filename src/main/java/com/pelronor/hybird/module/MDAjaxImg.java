/*
 * Bridge module that sends a form-encoded POST for the web page and reports the result through a
 * callback id. ajaxImg reads url and data.values from the JSON argument, turns every entry of
 * values into a form parameter and posts without caching. The response body must be JSON and is
 * returned wrapped under a body key. Any parse error or request failure is reported through the
 * same callback as an error.
 */
package com.pelronor.hybird.module;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDAjaxImg extends MDModule {
    public MDAjaxImg(Context context, MDWebview webview) {
        super(context, webview);
    }
    public void ajaxImg(String data, String callBackId) {

        // Final and filled in place so the asynchronous callbacks below can set data or error on
        // this same object.
        final CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callBackId;
        try {
            JSONObject jo = new JSONObject(data);
            String url = jo.optString("url");
            // getJSONObject throws when data or values is missing; the outer catch then reports
            // the error at once, before any request is made.
            JSONObject dataJo = jo.getJSONObject("data");
            JSONObject valuesJo = dataJo.getJSONObject("values");

            Iterator<String> it = valuesJo.keys();

            PostRequest post = OkGo.<String>post(url).headers("Content-Type", "application/x-www-form-urlencoded; charset=utf-8").cacheMode(CacheMode.NO_CACHE);
            Map<String, String> params = new HashMap<String, String>();
            // For example, values {"a":"1","b":"2"} becomes the form parameters a=1 and b=2.
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next();
                String value = valuesJo.getString(key);
                params.put(key, value);
            }

            post.params(params);
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject jo = new JSONObject();
                    try {
                        String body = response.body();
                        JSONObject jsonObject = new JSONObject(body);
                        // A body {"ok":true} is sent back as {"body":{"ok":true}}; a body that is
                        // not JSON is reported as an error instead.
                        jo.put("body", jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackInfo.error = e.getMessage();
                        excuteCallback(callbackInfo);
                        return;
                    }

                    callbackInfo.data = jo.toString();
                    excuteCallback(callbackInfo);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // The error text is the response's string form, not its body.
                    callbackInfo.error = response.toString();
                    excuteCallback(callbackInfo);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callbackInfo.error = e.getMessage();
            excuteCallback(callbackInfo);
        }
    }
}
