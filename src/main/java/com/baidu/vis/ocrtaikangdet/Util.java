/*
 * Static, stateless helpers for three jobs: copying raw pixels between a Bitmap and a byte array,
 * checking that a path exists, and copying bundled assets onto device storage.
 * copyAssetsToInternalStorage mirrors the asset path under the private files directory, which is
 * where initModelFromAssets points the engine. copyAssets targets the external files directory and
 * first checks the CPU ABI.
 */
package com.baidu.vis.ocrtaikangdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Helpers for copying assets, checking files and converting bitmaps.
 */
public class Util {
    private static final String TAG = "Predictor";

    /**
     * Copies raw pixels in the bitmap's own config, with no header, so the length equals
     * getByteCount. For example, a 640x480 ARGB_8888 bitmap gives 640*480*4 = 1,228,800 bytes.
     * allocate makes a heap buffer, so array() returns its backing storage.
     */
    public static byte[] bitmap2Bytes(Bitmap image) {
        int bytes = image.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(bytes);
        image.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * This is the inverse of bitmap2Bytes. img must hold width*height pixels in bmpConfig's
     * layout, or copyPixelsFromBuffer throws; for ARGB_8888 that is width*height*4 bytes.
     */
    public static Bitmap bytes2Bitmap(byte[] img, int width, int height,
                                      Bitmap.Config bmpConfig) {
        Bitmap bmp = Bitmap.createBitmap(width, height, bmpConfig);
        ByteBuffer buffer = ByteBuffer.wrap(img);
        bmp.copyPixelsFromBuffer(buffer);
        return bmp;
    }

    /**
     * Only existence is checked, not whether the path is a file, a directory or readable.
     */
    public static void checkFile(String sdcardPath) throws
            SDKExceptions.PathNotExist {
        File file = new File(sdcardPath);
        if (!file.exists()) {
            throw new SDKExceptions.PathNotExist();
        }
    }

    /**
     * Creates the folder path under the external files directory, then copies asset src to the
     * file src there. path only decides which folder is made, so src must include it for the file
     * to land inside. An existing target is deleted first.
     */
    public static void copyAssets(Context context, String path, String src) throws
            SDKExceptions.MissingModleFileInAssetFolderException, SDKExceptions.IlleagleCpuArchException {
        InputStream is = null;
        OutputStream os = null;
        //实现思路：以流的形式，对带拷贝数据进行读取，将读取的数据，放入到拷贝的地方。
        String cpuAbi = Build.CPU_ABI;
        // Only primary ABIs containing v7a or v8a, such as armeabi-v7a or arm64-v8a, pass; any
        // other, such as x86, throws before anything is written.
        if (cpuAbi.contains("v7a") || cpuAbi.contains("v8a")) {
            File dirSDCardFile = new File(context.getExternalFilesDir(null), path);
            if (!dirSDCardFile.exists()) {
                dirSDCardFile.mkdirs();
            }
            File sdcardFile = new File(context.getExternalFilesDir(null), src);
            if (sdcardFile.exists()) {
                sdcardFile.delete();
            }
            // Any IOException, from opening the asset or from writing, is reported as
            // MissingModleFileInAssetFolderException.
            try {
                is = context.getAssets().open(src);
                os = new FileOutputStream(sdcardFile);
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
            } catch (IOException e) {
                Log.e("copy=>", "copy file error.");
                throw new SDKExceptions.MissingModleFileInAssetFolderException();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            throw new SDKExceptions.IlleagleCpuArchException();
        }

    }

    /**
     * 从assets目录下拷贝文件至应用内部存储
     *
     * @param context          上下文
     * @param sourceDir        assets目录下的文件夹
     * @param sourceFileName   文件名
     * @param ignoreFileExists 是否覆盖已经存在的文件
     * @return 已存在且未覆盖、无法创建文件或拷贝失败时为false，否则为true
     */
    public static boolean copyAssetsToInternalStorage(Context context, String sourceDir,
                                                      String sourceFileName,
                                                      boolean ignoreFileExists)
            throws SDKExceptions.MissingModleFileInAssetFolderException {

        // The asset-relative path, for example "model/a.bin" for sourceDir "model".
        String assetsFile = sourceDir + "/" + sourceFileName;
        // This first open only proves the asset exists and is closed immediately. A missing asset
        // throws before any directory or file is created.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetsFile);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKExceptions.MissingModleFileInAssetFolderException();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String internalStoragePath = context.getFilesDir().getAbsolutePath();
        // 创建文件夹目录
        File destinationDir = new File(internalStoragePath + "/" + sourceDir);
        destinationDir.mkdirs();

        File destinationFile = new File(internalStoragePath + "/" + assetsFile);
        // With ignoreFileExists true, an existing file is replaced. With false, it is kept and
        // false is returned, which initModelFromAssets ignores.
        if (destinationFile.exists()) {
            if (ignoreFileExists) {
                destinationFile.delete();
            } else {
                Log.d(TAG, "File exists in InternalStorage:" + assetsFile);
                return false;
            }
        }
        if (!destinationFile.exists()) {
            try {
                destinationFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "copyAssetsToInternalStorage createNewFile error");
                e.printStackTrace();
                return false;
            }
        }
        Log.i(TAG, "copy = " + assetsFile);
        // The asset is reopened because the stream from the existence check was already closed.
        inputStream = null;
        FileOutputStream outputStream = null;
        // A copy error deletes the partial destination and returns false.
        try {
            inputStream = context.getAssets().open(assetsFile);
            outputStream = new FileOutputStream(destinationFile);
            // The copy runs in 1 KB chunks, and writing only length bytes keeps the last partial
            // chunk from being padded.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy assets file: " + sourceFileName, e);
            destinationFile.delete();
            return false;
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
