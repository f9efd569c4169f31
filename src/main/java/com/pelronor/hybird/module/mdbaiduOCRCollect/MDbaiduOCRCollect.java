/*
 * Bridges the web page to the OCR collection SDK: a JSON request string and a callback id come in,
 * the SDK is configured and launched, and results go back as a JSON string with code, msg and
 * result. startCollection asks for camera and storage permissions first and builds the config only
 * once they are granted. reCollection builds the same config without that request and adds one
 * earlier image to retry. Each SDK image is copied into an ImageInfoParams, with its crop or album
 * file encoded as Base64, and delivered through handleCallback or handleCallbackOnUi.
 */
package com.pelronor.hybird.module.mdbaiduOCRCollect;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.ocrcollection.lib.OCRCollectionTool;
import com.baidu.ocrcollection.lib.model.CollectionConfig;
import com.baidu.ocrcollection.lib.model.ImageInfo;
import com.baidu.ocrcollection.lib.model.TypeInfo;
import com.baidu.ocrcollection.lib.utils.CommonCallBack;
import com.baidu.ocrcollection.lib.utils.TipStringBuilder;
import com.pelronor.hybird.md.engine.bridge.IPermission;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDJsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDbaiduOCRCollect extends MDModule {
    private JSONObject resultObj = null;

    public MDbaiduOCRCollect(Context context, MDWebview webview) {
        super(context, webview);
    }

    /**
     * Requests camera and both storage permissions through the base module. On grant the given
     * listener runs. On denial a dialog names the permissions and the listener is not called, so
     * no callback reaches the page.
     */
    public void initPermission( final IPermission iPermission){

        this.setPermiss(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                iPermission.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions) {
                showPermissionDialog("相机权限，存储权限","");
            }
        });

    }


    /**
     * Parsing and all SDK setup happen inside the grant callback, so a denied permission means the
     * page never hears back on this callback id.
     */
    public void startCollection(final String params,final String callback){
        initPermission(new IPermission() {
            @Override
            public void onPermissionGranted() {
                OCRParams  ocrParams = MDJsonUtil.fromJson(params, OCRParams.class);
                // A null parse falls back to the OCRParams defaults, such as a size of 20 and a
                // clean score threshold of 0.3.
                if(ocrParams == null) ocrParams = new OCRParams();
                OCRParams.TipParams    tipParams = ocrParams.tipParams;
                // Each tip string goes to the SDK setter for the same situation, though the names
                // differ, e.g. tipNotMove feeds setFindfile and tipNotClean feeds setVaguefile.
                TipStringBuilder  tipStringBuilder = new TipStringBuilder();
                tipStringBuilder.setStartfile(tipParams.tipScanTip);
                tipStringBuilder.setFindfile(tipParams.tipNotMove);
                tipStringBuilder.setNearfile(tipParams.tipTooCloseToEdge);
                tipStringBuilder.setEdgefile(tipParams.tipNotComplete);
                tipStringBuilder.setVaguefile(tipParams.tipNotClean);
                tipStringBuilder.setLightfile(tipParams.tipBadLight);

                TypeInfo typeInfo = new TypeInfo();
                typeInfo.setTypeName(ocrParams.typeName); // 设置分类类型名字
                // Each code in typeList is added to the type in list order; a null or empty list
                // leaves the type with only its name.
                if(ocrParams.typeList!=null && ocrParams.typeList.size()>0){
                    for(String typeCode : ocrParams.typeList){
                        typeInfo.addImageCode(typeCode)  ;
                    }
                }


                CollectionConfig.AuthInfo authInfo = new CollectionConfig.AuthInfo("YOUR_AUTH_ID", "YOUR_AUTH_ID");
                CollectionConfig config = new CollectionConfig();
                // The success and failure callback is registered on the config before the tool
                // starts, because results come back only through it.
                config.setUrl(ocrParams.url)
                        .setAuthInfo(authInfo)
                        .setTypeInfo(typeInfo)
                        .setSize(ocrParams.size)
                        .setClassifyTag(ocrParams.classifyTag) // 设置分类标志
                        .setCleanScoreThreshold(ocrParams.cleanScoreThreshold) // 设置清晰度
                        .setTipStringBuilder(tipStringBuilder)
                        .setShowExample(true)
                        .setCallback(new CommonCallBack<ArrayList<ImageInfo>>() {
                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg) {
                        // The SDK error code and message pass straight through as code and msg,
                        // with an empty result string.
                        MDModlueUtil.log("onFailure: " + errorMsg);
                        handleCallback(getJsonObj(errorCode,errorMsg,""),callback);
                    }

                    @Override
                    public void onSuccess(ArrayList<ImageInfo> data) {
                        // A success payload is code 0 plus a result array with one entry per
                        // non-null image, in the SDK's order.
                        JSONObject  json  = new JSONObject();
                        try{
                            json.put("code",0);
                            json.put("msg","采集成功");
                            JSONArray array = new JSONArray();
                            for(ImageInfo info:data){
                                if(info !=null){
                                    ImageInfoParams params = new ImageInfoParams();

                                    try{
                                        // If name() throws here, the catch below still appends
                                        // this params object, so the image goes out with its
                                        // default null and zero fields instead of being dropped.
                                        params.assertType = info.getAssertType().name();


                                        params.cropBitmapPath = info.getCropBitmapPath();
                                        params.srcAlbumPath = info.getSrcAlbumPath();
                                        // Only one file is encoded: the crop when its path is
                                        // non-empty, otherwise the album image. A non-empty crop
                                        // path whose file is missing leaves both Base64 fields
                                        // null and does not fall back to the album.
                                        if(!MDTextUtil.isEmpty(params.cropBitmapPath)){
                                            File  file  =  new File(params.cropBitmapPath)  ;
                                            if(file.exists()){
                                                params.cropBitmapBase64 = encodeImageTo64(file);

                                            }
                                        }else if(!MDTextUtil.isEmpty(params.srcAlbumPath)){
                                            File  file  =  new File(params.srcAlbumPath)  ;
                                            if(file.exists()){
                                                params.srcAlbumBase64 = encodeImageTo64(file);
                                            }
                                        }



                                        params.cleanScore = info.getCleanScore();
                                        params.probability = info.getClassProbability();
                                        params.type =info.getType();

                                        // Null entries are skipped, so when the SDK list holds
                                        // nulls, result indexes no longer match SDK positions.
                                        array.put(MDJsonUtil.toJson(params));
                                    }catch (Exception e){
                                        array.put(MDJsonUtil.toJson(params));
                                    }

                                }

                            }
                            json.put("result",array);
                            // This list result is posted on the main thread, while reCollection
                            // sends the same shape through handleCallback.
                            handleCallbackOnUi(json.toString(),callback);
                        }catch (JSONException e){
                            // If building the JSON fails, nothing is sent to the page.
                            e.printStackTrace();
                        }

                    }
                });
                // Starts the SDK with the module's context; everything after this arrives through
                // the callback above.
                OCRCollectionTool.INSTANCE.startCollection(mContext, config);

            }
        });




    }

    /**
     * 将文件转换成Base64编码的字符串
     */
    public static String encodeImageTo64(File  imgfile) {

        // The image is decoded and re-compressed rather than read as raw bytes, so the Base64
        // holds a fresh quality-100 JPEG or PNG, not the file's original bytes.
        Bitmap bitmap = BitmapFactory.decodeFile(imgfile.getPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The format is picked by path suffix alone and is case-sensitive: photo.jpg becomes JPEG,
        // while photo.JPG or photo.webp become PNG.
        if (imgfile.getPath().endsWith("jpeg") || imgfile.getPath().endsWith("jpg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the result is
        // not a single-line string.
        byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
        try {
            // Closing a ByteArrayOutputStream has no effect, so the IOException branch is not
            // reached in practice.
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  new String(encode);
    }


    /**
     * Retries one image from an earlier result. The request must carry imageInfoParams and a
     * non-empty typeList, checked in that order, and no permission request is made before the SDK
     * starts.
     */
    public void reCollection(String params,final String callback){
        OCRParams  ocrParams = MDJsonUtil.fromJson(params, OCRParams.class);
        if(ocrParams == null) ocrParams = new OCRParams();
        // A missing image returns code -1 and an empty typeList returns code -2, both before any
        // SDK object is built.
        if(ocrParams.imageInfoParams ==null){
            handleCallback(getJsonObj(-1,"图片信息不能为空",""),callback);
            return  ;
        }
        if(ocrParams.typeList==null || ocrParams.typeList.size()==0){
            handleCallback(getJsonObj(-2,"分类信息列表不能为空",""),callback);
            return ;
        }

        OCRParams.TipParams    tipParams = ocrParams.tipParams;
        TipStringBuilder  tipStringBuilder = new TipStringBuilder();
        tipStringBuilder.setStartfile(tipParams.tipScanTip);
        tipStringBuilder.setFindfile(tipParams.tipNotMove);
        tipStringBuilder.setNearfile(tipParams.tipTooCloseToEdge);
        tipStringBuilder.setEdgefile(tipParams.tipNotComplete);
        tipStringBuilder.setVaguefile(tipParams.tipNotClean);
        tipStringBuilder.setLightfile(tipParams.tipBadLight);

        TypeInfo typeInfo = new TypeInfo();
        typeInfo.setTypeName(ocrParams.typeName); // 设置分类类型名字
        if(ocrParams.typeList!=null && ocrParams.typeList.size()>0){
            for(String typeCode : ocrParams.typeList){
                typeInfo.addImageCode(typeCode)  ;
            }
        }

        CollectionConfig.AuthInfo authInfo = new CollectionConfig.AuthInfo("YOUR_AUTH_ID", "YOUR_AUTH_ID");
        CollectionConfig config = new CollectionConfig();
        config.setUrl(ocrParams.url)
                .setAuthInfo(authInfo)
                .setTypeInfo(typeInfo)
                .setSize(ocrParams.size)
                .setClassifyTag(ocrParams.classifyTag) // 设置分类标志
                .setCleanScoreThreshold(ocrParams.cleanScoreThreshold) // 设置清晰度
                .setTipStringBuilder(tipStringBuilder)
                .setShowExample(true)
                .setCallback(new CommonCallBack<ArrayList<ImageInfo>>() {
                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg) {
                        MDModlueUtil.log("onFailure: " + errorMsg);
                        handleCallback(getJsonObj(errorCode,errorMsg,""),callback);
                    }

                    @Override
                    public void onSuccess(ArrayList<ImageInfo> data) {
                        // Same list mapping as startCollection, but delivered with handleCallback
                        // instead of on the main thread.
                        JSONObject  json  = new JSONObject();
                        try{
                            json.put("code",0);
                            json.put("msg","采集成功");
                            JSONArray array = new JSONArray();
                            for(ImageInfo info:data){
                                if(info !=null){
                                    ImageInfoParams params = new ImageInfoParams();

                                    try{
                                        params.assertType = info.getAssertType().name();


                                        params.cropBitmapPath = info.getCropBitmapPath();
                                        params.srcAlbumPath = info.getSrcAlbumPath();
                                        if(!MDTextUtil.isEmpty(params.cropBitmapPath)){
                                            File  file  =  new File(params.cropBitmapPath)  ;
                                            if(file.exists()){
                                                params.cropBitmapBase64 = encodeImageTo64(file);
                                            }
                                        }else if(!MDTextUtil.isEmpty(params.srcAlbumPath)){
                                            File  file  =  new File(params.srcAlbumPath)  ;
                                            if(file.exists()){
                                                params.srcAlbumBase64 = encodeImageTo64(file);
                                            }
                                        }
                                        params.cleanScore = info.getCleanScore();
                                        params.probability = info.getClassProbability();
                                        params.type =info.getType();


                                        array.put(MDJsonUtil.toJson(params));
                                    }catch (Exception e){
                                        array.put(MDJsonUtil.toJson(params));
                                    }

                                }

                            }
                            json.put("result",array);
                            handleCallback(json.toString(),callback);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                });


        // Rebuilds the SDK image from the page's copy. Only the type, scores and paths are copied
        // back; the Base64 fields the page may resend are ignored.
        ImageInfo  errorImage = new ImageInfo()  ;
        try {
            errorImage.setAssertType(ImageInfo.ErrorType.valueOf(ocrParams.imageInfoParams.assertType)) ;
        } catch (IllegalArgumentException | NullPointerException e) { // missing or unknown error type
            // Answers with code -1 and the exception message, e.g. when assertType is absent or is
            // not the exact name of an ErrorType constant as produced by name() in the callbacks.
            handleCallback(getJsonObj(-1,e.getMessage(),""),callback);
            return ;
        }
        errorImage.setCleanScore(ocrParams.imageInfoParams.cleanScore);
        errorImage.setCropBitmapPath(ocrParams.imageInfoParams.cropBitmapPath);
        errorImage.setClassProbability(ocrParams.imageInfoParams.probability);
        errorImage.setSrcAlbumPath(ocrParams.imageInfoParams.srcAlbumPath);
        errorImage.setType(ocrParams.imageInfoParams.type);
        // Retry results come through this second callback, with a single object under result
        // rather than an array.
        config.setErrorImage(errorImage).setReTryCallback(new CommonCallBack<ImageInfo>() {
            @Override
            public void onSuccess(ImageInfo imageInfo) {
                JSONObject  json  = new JSONObject();
                try{
                    json.put("code",0);
                    json.put("msg","采集成功");
                    // A null imageInfo still yields code 0 and msg, but no result key.
                    if(imageInfo !=null){
                        MDJsonUtil.toJson(imageInfo);
                        ImageInfoParams params = new ImageInfoParams();

                        try{
                            params.assertType = imageInfo.getAssertType().name();


                            params.cropBitmapPath = imageInfo.getCropBitmapPath();
                            // Unlike the list callbacks, both the crop and the album file are
                            // encoded here when present, so one result can carry two Base64
                            // strings.
                            if(!MDTextUtil.isEmpty(params.cropBitmapPath)){
                                File  file  =  new File(params.cropBitmapPath)  ;
                                if(file.exists()){
                                    params.cropBitmapBase64 = encodeImageTo64(file);
                                }
                            }

                            params.srcAlbumPath = imageInfo.getSrcAlbumPath();
                            if(!MDTextUtil.isEmpty(params.srcAlbumPath)){
                                File  file  =  new File(params.srcAlbumPath)  ;
                                if(file.exists()){
                                    params.srcAlbumBase64 = encodeImageTo64(file);
                                }
                            }




                            params.cleanScore = imageInfo.getCleanScore();
                            params.probability = imageInfo.getClassProbability();
                            params.type =imageInfo.getType();

                            json.put("result",MDJsonUtil.toJson(params));
                        }catch (Exception e){
                            // Any exception while copying fields still puts the partly filled
                            // params under result, so the page gets code 0 either way.
                            json.put("result",MDJsonUtil.toJson(params));
                        }

                    }

                    handleCallback(json.toString(),callback);
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                MDModlueUtil.log("onFailure: " + errorMsg);
                handleCallback(getJsonObj(errorCode,errorMsg,""),callback);
            }
        });
        // Launches the retry flow with the config that now holds the error image and the retry
        // callback.
        OCRCollectionTool.INSTANCE.reCollection(mContext, config);




    }



    @Override
    public void clean() {
        super.clean();
    }

    /**
     * Logs when param is empty; it neither throws nor reports back, so a caller cannot stop on it.
     */
    private void isNull(String param) {
        if (MDTextUtil.isEmpty(param)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
    }

    /**
     * Builds an error payload string. For example, getJsonObj(-2, msg, "") gives code -2, that msg
     * and an empty result, while a null result leaves the result key out.
     */
    private static String getJsonObj(int code, String msg, String result) {

        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if(result!=null)
                json.put("result", result);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Wraps the payload in a CallbackInfo keyed by the page's callback id, with error always null.
     * The page tells success from failure only by the code inside data.
     */
    public  void handleCallback(String result,String callbackId) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = result;
        info.error = null;
        this.excuteCallback(info);
    }

    /**
     * Same wrapping as handleCallback, but passed to the base module's main-thread variant.
     */
    public  void handleCallbackOnUi(String result,String callbackId) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callbackId;
        info.data = result;
        info.error = null;
        this.excuteCallbackOnMainThread(info);
    }

}
