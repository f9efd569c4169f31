/*
 * Builds unique image paths, writes image bytes to them and prunes old files, all in one folder
 * that imageDir creates on demand. Paths from getImageName and getPhotoName feed saveImgBytes,
 * which writes off the calling thread and reports through a callback. freeImgStorage removes
 * anything older than seven days.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context
import com.baidu.crop.utils.LogUtil
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Files of the collected images, kept in the app's external files dir (internal when there is
 * none) under "ocr_collection".
 */
object FileUtil {

    private const val TAG = "FileUtil"

    private const val DIR_NAME = "ocr_collection"

    /**
     * Saved images older than this are dropped by freeImgStorage.
     */
    private val KEEP_TIME = TimeUnit.DAYS.toMillis(7)

    /**
     * Appended to each name, so two paths made in the same millisecond still differ.
     */
    private val counter = AtomicInteger()

    private fun imageDir(context: Context): File {
        // mkdirs runs on every use, so the folder is recreated if it was removed.
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, DIR_NAME)
        dir.mkdirs()
        return dir
    }

    private fun newPath(context: Context, prefix: String): String =
        File(imageDir(context), "${prefix}_${System.currentTimeMillis()}_${counter.incrementAndGet()}.jpg").path

    /**
     * A new path for an image picked from the album.
     */
    fun getImageName(context: Context): String = newPath(context, "album")

    /**
     * A new path for an image taken with the camera.
     */
    fun getPhotoName(context: Context): String = newPath(context, "photo")

    /**
     * Writes the bytes on a worker thread, then tells the callback whether the file was written.
     */
    fun saveImgBytes(path: String, bytes: ByteArray?, callBack: MCallBack.BooleanCallBack?) {
        ThreadUtil.execute {
            val saved = saveImgBytesSynchronization(path, bytes)
            // The callback runs on the worker thread, not the caller's.
            callBack?.onDo(saved)
        }
    }

    fun saveImgBytesSynchronization(path: String, bytes: ByteArray?): Boolean {
        // Null bytes report false and leave any file at the path untouched.
        if (bytes == null) {
            return false
        }
        return try {
            // Overwrites any existing file at the path.
            File(path).writeBytes(bytes)
            true
        } catch (e: IOException) {
            LogUtil.e(TAG, "save $path failed: $e")
            false
        }
    }

    fun getFileContent(path: String): String = File(path).readText()

    /**
     * Deletes the saved images older than KEEP_TIME.
     */
    fun freeImgStorage(context: Context) {
        val oldest = System.currentTimeMillis() - KEEP_TIME
        // listFiles returns null when the folder can't be read, and then nothing is deleted.
        imageDir(context).listFiles()?.forEach {
            // A file saved eight days ago is removed; one saved six days ago stays.
            if (it.lastModified() < oldest) {
                it.delete()
            }
        }
    }
}
