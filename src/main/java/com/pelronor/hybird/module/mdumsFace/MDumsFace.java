/*
 * Bridges JavaScript calls to a face-recognition SDK and answers each call through a JS callback
 * id. regist picks the SDK environment, initialises the SDK and registers with the caller's
 * credentials, passing the SDK's respCode and respInfo back. startComparison keeps its callback in
 * a field and opens the face-recognition screen under request code 1001. onActivityResult later
 * reads that screen's extras and answers the kept callback on the main thread. Every reply is a
 * JSON string built by getJsonObj with code, msg and, when present, result.
 */
package com.pelronor.hybird.module.mdumsFace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chinaums.face.sdk.UmsFaceSdk;
import com.chinaums.face.sdk.activity.FaceRecActivity;
import com.chinaums.face.sdk.callback.ResultCallback;
import com.chinaums.face.sdk.util.Common;
import com.chinaums.opensdk.cons.OpenNetConst;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class MDumsFace extends MDModule {

    private JSONObject resultObj = null;
    /**
     * Shared between startComparison and onActivityResult; a later startComparison replaces it, so
     * the result goes only to the latest callback.
     */
    private String startComparisonCallback;

    public MDumsFace(Context context, MDWebview webView) {
        super(context, webView);
    }

    public void regist(String data,final String callback) {
        isNull(data);
        try {
            JSONObject paramsJsonObj = new JSONObject(data);
            //环境 0：生产 1：测试 2：预生产
            int envCode = paramsJsonObj.optInt("envCode");
            // A missing envCode reads as 0 through optInt and selects PROD; a value such as 5 hits
            // default and leaves Common.currentEnvironment as it already was.
            switch (envCode) {
                case 0:
                    Common.currentEnvironment = OpenNetConst.Environment.PROD;
                    break;
                case 1:
                    Common.currentEnvironment = OpenNetConst.Environment.TEST;
                    break;
                case 2:
                    Common.currentEnvironment = OpenNetConst.Environment.UAT;
                    break;
                default:
                    break;
            }
            // Init reads the static Common.currentEnvironment, so it uses whatever environment an
            // earlier regist left when envCode matched no case.
            UmsFaceSdk.init(mContext, Common.currentEnvironment, "example-face-android");
            String appId = paramsJsonObj.optString("appId");
            String timestamp = paramsJsonObj.optString("timestamp");
            String nonce = paramsJsonObj.optString("nonce");
            String signature = paramsJsonObj.optString("signature");
            //sdk注册
            UmsFaceSdk.regist((MDMainActivity) mContext, appId, timestamp, nonce, signature, new ResultCallback() {
                @Override
                public void onResult(String respCode,String respInfo){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("respCode",respCode);
                        object.put("respInfo", respInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Code is always 0 here whatever the SDK reported, so JS must check
                    // result.respCode for the real outcome, e.g.
                    // {"code":0,"msg":...,"result":{"respCode":...,"respInfo":...}}.
                    handleCallback(getJsonObj(0, "返回成功！",object), callback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            handleCallback(getJsonObj(-1, e.getMessage(), null), callback);
        }
    }

    public void startComparison(String data, String callback){
        // Saved before parsing; on a parse error the reply goes straight to the callback argument
        // below instead.
        this.startComparisonCallback = callback;
        isNull(data);
        try {
            JSONObject paramsJsonObj = new JSONObject(data);
            String identifyType = paramsJsonObj.optString("identifyType");
            String realName = paramsJsonObj.optString("realName");
            String idCardNo = paramsJsonObj.optString("idCardNo");

            Intent intent = new Intent(mContext, FaceRecActivity.class);
            intent.putExtra("identifyType",identifyType);
            intent.putExtra("realName",realName);
            intent.putExtra("idCardNo",idCardNo);
            // 1001 must match the requestCode test in onActivityResult, or the result is never
            // delivered to JS.
            startActivityForResult(intent, 1001);

        } catch (JSONException e) {
            e.printStackTrace();
            handleCallback(getJsonObj(-1, e.getMessage(), null), callback);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes fall through with no JS reply from this module.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001){
            // A cancelled face check, or a result without respCode, answers JS with code -1.
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    if(data.getExtras() != null && data.getExtras().containsKey("respCode")){
                        String respCode = data.getExtras().getString("respCode");
                        String respInfo = data.getExtras().getString("respInfo");
                        String queryId = data.getExtras().getString("queryId");
                        String score = data.getExtras().getString("score");
                        String threshold = data.getExtras().getString("threshold");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("respCode",respCode);
                            object.put("respInfo",respInfo);
                            object.put("queryId",queryId);
                            object.put("score",score);
                            object.put("threshold",threshold);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The return skips the failure reply below, so each 1001 result answers
                        // the callback exactly once.
                        handleCallbackOnUi(getJsonObj(0, "返回成功！", object), startComparisonCallback);
                        return;
                    }
                }
            }
            handleCallbackOnUi(getJsonObj(-1, "返回失败！", null), startComparisonCallback);
        }
    }

    @Override
    public void clean() {
        // Only delegates; startComparisonCallback and the environment setting are not reset here.
        super.clean();
    }

    /**
     * Only logs: the return leaves this method alone, so the caller goes on. An empty string then
     * fails in new JSONObject, and the caller answers its callback with code -1.
     */
    private void isNull(String data) {
        if (MDTextUtil.isEmpty(data)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
    }

    /**
     * With data null, org.json's put removes the key, so getJsonObj(-1, "x", null) yields
     * {"code":-1,"msg":"x"} with no result key at all.
     */
    private static String getJsonObj(int code, String msg, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Wraps the reply as a CallbackInfo with no error and hands it to excuteCallback on the
     * calling thread; regist and the parse-error paths use this form.
     */
    public void handleCallback(String stepInfo, String jsCallback) {
        CallbackInfo c = new CallbackInfo();
        c.callbackId = jsCallback;
        c.data = stepInfo;
        c.error = null;
        excuteCallback(c);
    }


    /**
     * Same wrapping as handleCallback, but delivered through excuteCallbackOnMainThread; used for
     * the activity-result replies.
     */
    public void handleCallbackOnUi(String stepInfo, String jsCallback) {
        CallbackInfo c = new CallbackInfo();
        c.callbackId = jsCallback;
        c.data = stepInfo;
        c.error = null;
        excuteCallbackOnMainThread(c);
    }


}
