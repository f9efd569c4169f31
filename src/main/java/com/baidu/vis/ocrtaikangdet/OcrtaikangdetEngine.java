/*
 * Wraps a native detection and quality engine behind one long handle, mEngineid, where -1 means no
 * engine exists. The static block loads the native libraries once. Callers then authorize through
 * authFromFile, create and load the engine with init or initModelFromAssets, run
 * processOcrtaikangdet and optionally processQuality on its result, and finish with uninit. The
 * handle-touching instance methods are synchronized, so one engine object serializes its calls.
 * Most native failures are caught, logged and turned into a status code or a null result rather
 * than thrown.
 */
package com.baidu.vis.ocrtaikangdet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.vis.unified.license.AndroidLicenser;

import java.io.IOException;

/**
 * 检测引擎
 */
public class OcrtaikangdetEngine {
    /**
     * Status codes from init and uninit: success is 0, multiInit means init was called with an
     * engine already present, nativeErr means a native step failed or threw, and uninitalized
     * means uninit was called without an engine.
     */
    public static int success = 0;
    public static int multiInit = 10;
    public static int nativeErr = 2;
    public static int uninitalized = 1;
    /**
     * 错误级别，不输出
     */
    public static short logOff = 0;
    /**
     * 错误级别，critical为最严重
     */
    public static short logCritical = 1;
    /**
     * 错误级别，errror次之
     */
    public static short logErr = 2;
    /**
     * 错误级别，warning再次之
     */
    public static short logWarn = 3;
    /**
     * 错误级别，info再次之
     */
    public static short logInfo = 4;
    /**
     * 错误级别，debug再次之
     */
    public static short logDebug = 5;
    /**
     * 错误级别，trace最不严重
     */
    public static short logTrace = 6;

    private static final String TAG = "ocrtaikangdet";
    /**
     * init only proceeds while this is -1, and uninit and both process methods return early when
     * it is -1.
     */
    public long mEngineid = -1;
    public static SDKExceptions.LoadNativeLibraryError loadNativeLibraryError;
    public static SDKExceptions.LoadLicenseLibraryError loadLicenseLibraryError;
    static {
        // Each load sits in its own try, so a failure is logged and class initialization still
        // completes. The order is license library, inference runtime, then engine library. A
        // missing library then shows up as a Throwable on the first native call.
        try {
            System.loadLibrary("bd_unifylicense");
            loadLicenseLibraryError = null;
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        Log.i(TAG,"Load license library success");
        try {
            System.loadLibrary("paddle_light_api_shared");
            loadNativeLibraryError = null;
        } catch (Throwable t) {
            Log.e(TAG, "loadNativeLibrary Error paddle_light_api_shared");
            t.printStackTrace();
        }
        Log.i(TAG,"Load paddle library success");
        try {
            System.loadLibrary("ocrtaikangdet");
            loadNativeLibraryError = null;
        } catch (Throwable t) {
            Log.e(TAG, "loadNativeLibrary Error ocrtaikangdet");
            t.printStackTrace();
        }
        Log.i(TAG,"Load engine library success");
    }

    /**
     * 设置日志打印级别
     *
     * @param level    错误级别，参见logOff至logTrace
     * @param logPath  日志路径
     * @param colorful 在标准输出中是否多彩显示
     * @return 原生调用的返回值，调用异常时返回-1
     */
    public static synchronized int setLogger(int level, String logPath, boolean colorful)
            throws SDKExceptions.IlleagleLicenseException {
        int res = -1;
        try {
            res = nativeSetLogger(level, logPath, colorful);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        return res;
    }

    /**
     * 获取相应的算法的ID
     */
    public static int getAlgorithmId() {
        // This call is not wrapped in try/catch, so a failed engine library load surfaces here as
        // an UnsatisfiedLinkError to the caller, including through authFromFile.
        return nativeGetAlgorithmId();
    }

    /**
     * 设置授权文件路径
     *
     * @param licenseFilePath  存放授权文件的目录
     * @param licenseName      授权文件名称
     * @return 初始化是否成功
     */
    public AndroidLicenser.ErrorCode authFromFile(Context context, String licenseFilePath, String licenseName, boolean suoxu) {
        Log.e(TAG, "ErrorMsg :" + OcrtaikangdetEngine.getAlgorithmId());
        AndroidLicenser.ErrorCode ret = AndroidLicenser.getInstance().authFromFile(context, licenseFilePath, licenseName,suoxu,
                OcrtaikangdetEngine.getAlgorithmId());

        // On failure, a readable message is fetched by the same algorithm id; the code is returned
        // either way, so callers can branch on it.
        if (ret != AndroidLicenser.ErrorCode.SUCCESS) {
            Log.e(TAG, "ErrorMsg :" + AndroidLicenser.getInstance().getErrorMsg(OcrtaikangdetEngine.getAlgorithmId()));
        }

        return ret;
    }

    /**
     * 初始化引擎
     *
     * @param modelDir ：模型文件路径,是assets目录下相对路径
     * @return 初始化是否成功
     */
    public int initModelFromAssets(Activity activity, String modelDir) throws SDKExceptions.IlleagleLicenseException {

        try {
            // Each non-empty entry is copied with ignoreFileExists false, so files already in
            // internal storage from an earlier run are kept rather than overwritten.
            String assetFileNames[] = activity.getResources().getAssets().list(modelDir);
            for (int i = 0; i < assetFileNames.length; ++i) {
                if(assetFileNames[i].length() == 0){
                    continue;
                }
                Util.copyAssetsToInternalStorage(activity, modelDir, assetFileNames[i], false);
            }
        } catch (IOException | SDKExceptions.MissingModleFileInAssetFolderException e) {
            e.printStackTrace();
        }
        // Matches where copyAssetsToInternalStorage writes: modelDir "det" gives
        // "<filesDir>/det/", trailing slash included.
        String modelPath = activity.getFilesDir().getAbsolutePath() + "/" + modelDir + "/";
        return init(modelPath);
    }

    /**
     * 初始化引擎
     *
     * @param modelDir ：模型文件路径
     * @return 初始化是否成功
     */
    public synchronized int init(String modelDir)
            throws SDKExceptions.IlleagleLicenseException {

        // Refusing a second init keeps the existing native engine from being replaced and lost.
        if (-1 != this.mEngineid) {
            Log.e(TAG, "Init failed, engine id not null, maybe already inited");
            return multiInit;
        }
        int ret = -1;
        try {
            // A Throwable here resets the handle, so the -1 check below returns nativeErr.
            mEngineid = nativeCreateEngine();
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
            mEngineid = -1;
        }
        if (-1 == mEngineid) {
            Log.e(TAG, "Init failed, native func return null");
            return nativeErr;
        }
        try {
            // If this fails, the created engine is destroyed and the handle reset, so a later init
            // can try again.
            ret = nativeInitEngine(mEngineid, modelDir);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        if (success != ret) {
            Log.e(TAG, "Init engine failed");
            nativeDestroyEngine(mEngineid);
            mEngineid = -1;
            return nativeErr;
        }

        return success;
    }

    /**
     * 释放引擎，释放初始化
     *
     * @return 成功时，返回success，其他值表示失败
     */
    public synchronized int uninit() {
        if (-1 == mEngineid) {
            Log.w(TAG, "Uninit engine : engine is null, havn't init, ignore this process");
            return uninitalized;
        }
        int ret = -1;
        try {
            // Uninit runs before destroy. If either fails or throws, nativeErr is returned before
            // mEngineid is cleared, so the object still counts as initialized and init keeps
            // returning multiInit.
            ret = nativeUninitEngine(mEngineid);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        if (success != ret) {
            Log.e(TAG, "Init engine failed");
            return nativeErr;
        }
        // This reset makes a throwing destroy read as failure instead of reusing the uninit result
        // of 0.
        ret = -1;
        try {
            ret = nativeDestroyEngine(mEngineid);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        if (success != ret) {
            Log.e(TAG, "Init engine failed");
            return nativeErr;
        }
        this.mEngineid = -1;
        return success;
    }

    /**
     * 检测
     *
     * @param imgData 图像数据
     * @param type    图像类型
     * @param width   图像的宽
     * @param height  图像的高
     * @param stride  图像的stride
     * @return 检出结果，失败时为null
     */
    public synchronized DetectResponse processOcrtaikangdet(byte[] imgData, int type,
                                                                    int width, int height, int stride)
            throws SDKExceptions.IlleagleLicenseException {
        // A missing engine yields null, the same value a native failure gives, so callers must
        // null-check.
        if (-1 == mEngineid) {
            Log.e(TAG, "Process ocrtaikangdet failed, engine is null, please init at first");
            return null;
        }
        DetectResponse res = null;
        try {
            res = nativeProcessOcrtaikangdet(mEngineid, imgData, type, width,
                    height, stride);
        } catch (Throwable t) {
            Log.e(TAG, "Native process error");
            t.printStackTrace();
        }
        return res;
    }

    /**
     * 质量评估
     *
     * @param imgData 图像数据
     * @param type    图像类型
     * @param width   图像的宽
     * @param height  图像的高
     * @param stride  图像的stride
     * @param segRes  识别的结果
     * @return 质量结果，失败时为null
     */
    public synchronized QualityResponse processQuality(byte[] imgData, int type,
                                                       int width, int height, int stride, DetectResponse segRes)
            throws SDKExceptions.IlleagleLicenseException {
        // segRes is normally the result processOcrtaikangdet returned for the same image. A null
        // one, including a failed detection, is rejected here with the same log text as a missing
        // engine.
        if (-1 == mEngineid||segRes==null) {
            Log.e(TAG, "Process quality failed, engine is null, please init at first");
            return null;
        }
        QualityResponse res = null;
        try {
            res = nativeProcessQuality(mEngineid, imgData, type, width,
                    height, stride, segRes);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary baidu_easymobile_license error");
            t.printStackTrace();
        }
        return res;
    }
    private static native int nativeInitLicense(String licenseFilePath, String key);

    private static native long nativeCreateEngine();

    private static native int nativeDestroyEngine(long engineid);

    private static native int nativeUninitEngine(long engineid);

    private static native int nativeSetLogger(int level, String logPath, boolean colorful);

    private static native int nativeGetAlgorithmId();

    private static native int nativeInitEngine(long engineid, String modelDir);

    /**
     * These two natives are public, while the instance wrappers above add the handle check,
     * locking and exception catching around them.
     */
    public static native QualityResponse nativeProcessQuality(long engineid, byte[] imgData,
                                                              int type, int width, int height, int stride, DetectResponse segRes);
    public static native DetectResponse nativeProcessOcrtaikangdet(long engineid, byte[] imgData,
                                                                   int type, int width, int height, int stride);
}
