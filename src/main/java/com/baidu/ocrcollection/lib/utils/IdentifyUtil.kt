/*
 * Loads a tab-separated assets file into a string map held by one lazily created shared instance.
 * init must run before map is read, and each call adds to the entries already there.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 读本地标注的图片标签文件
 */
class IdentifyUtil {

    companion object {
        val instance by lazy { IdentifyUtil() }
    }

    val map: HashMap<String, String> = HashMap<String, String>()

    fun init(context: Context) {
        var listStream = context.assets.open("identify_result_map.txt")
        try {
            var inputReader = InputStreamReader(listStream)
            var bufferedReader = BufferedReader(inputReader)
            var line = bufferedReader.readLine()
            while (line != null) {
                // Each line needs at least three tab-separated fields: field 0 becomes the key and
                // field 2 the value, and field 1 is skipped, so "a\tb\tc" stores a→c.
                val split = line.split("\t")
                // A later line with the same key replaces the earlier value.
                map[split[0]] = (split[2])
                line = bufferedReader.readLine()
            }
            Log.d("IdentifyUtil", "init: load identify_result_map success")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d("IdentifyUtil", "init: load identify_result_map failed")
        } finally {
            // The asset stream is closed whether reading succeeds or fails.
            listStream.close()
        }
    }
}
