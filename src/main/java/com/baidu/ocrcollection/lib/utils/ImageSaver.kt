/*
 * Copies the remaining bytes of an image's first plane into an array and writes them unchanged to
 * the given file. As a Runnable it can run on any thread, and it takes over the image and closes
 * it when finished.
 */
package com.baidu.ocrcollection.lib.utils

import android.media.Image
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageSaver(
        private val image: Image,
        private val file: File) : Runnable {

    companion object{
        private var TAG = "ImageSaver"
    }

    override fun run() {
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            outputStream.write(bytes)
        } catch (e: IOException) {
            Log.e(TAG, "$e")
        } finally {
            // The image is closed even when the write fails, so its buffer is always released.
            image.close()
            try {
                outputStream?.close()
            } catch (e: IOException) {
                Log.e(TAG, "$e")
            }
        }
    }
}
