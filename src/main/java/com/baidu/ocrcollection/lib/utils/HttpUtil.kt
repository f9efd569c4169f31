/*
 * Holds one shared OkHttp client and the process-wide settings (url, classify tag, time-out) set
 * through the companion before use. postV2 builds the JSON body and derives a per-call client with
 * the current time-out. It enqueues the call and sorts the answer into success or failure for the
 * CommonCallBack. The returned Call lets the caller cancel the request.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context
import android.net.ConnectivityManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.baidu.ocrcollection.lib.model.DetectResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Calls the image-classification server. The request is a JSON body
 * {"image": Base64 JPEG, "classifyTag": tag + classify tag}, the answer a DetectResponse JSON.
 */
class HttpUtil private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance: HttpUtil by lazy { HttpUtil() }

        fun getInstance(): HttpUtil = instance

        private val JSON_TYPE = MediaType.get("application/json; charset=utf-8")

        private var baseUrl: String? = null

        private var classifyTag: String? = null

        /**
         * Time-out of one classification call in milliseconds.
         */
        private var detectTimeOut = 10_000

        fun setBaseUrl(url: String?) {
            baseUrl = url
        }

        fun setClassifyTag(tag: String?) {
            classifyTag = tag
        }

        fun setDetectTimeOut(timeOut: Int) {
            detectTimeOut = timeOut
        }
    }

    private val client = OkHttpClient()

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // True only when an active network reports itself connected; no active network gives
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Posts the image to the configured url. The callback runs on OkHttp's thread: onSuccess when
     * the server answers a response with its Data list, else onFailure with the HTTP or server
     * code (-1 when the server cannot be reached or the answer cannot be read).
     * @param tag prefix of the classify tag, naming the screen that sends the image
     */
    fun postV2(base64Image: String, callBack: CommonCallBack<DetectResponse>, tag: String): Call {
        val body = JSONObject()
        body["image"] = base64Image
        // A null classify tag leaves only the screen's tag; tag "camera" with classify tag "_v2"
        // sends "camera_v2".
        body["classifyTag"] = tag + (classifyTag ?: "")
        val request = Request.Builder()
            .url(baseUrl ?: "")
            .post(RequestBody.create(JSON_TYPE, body.toJSONString()))
            .build()
        // newBuilder shares the client's connection pool and threads and changes only the
        // whole-call time-out, so a new detectTimeOut applies from the next call.
        val call = client.newBuilder()
            .callTimeout(detectTimeOut.toLong(), TimeUnit.MILLISECONDS)
            .build()
            .newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Time-outs, cancellation and unreachable hosts all arrive here and are reported
                // as -1.
                callBack.onFailure(-1, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read before the status check, so a non-2xx answer still passes its
                // text to onFailure.
                val text = response.body()?.string()
                if (!response.isSuccessful) {
                    callBack.onFailure(response.code(), text)
                    return
                }
                // Unparsable JSON becomes null and is reported as -1 with the raw text.
                val detectResponse = try {
                    JSON.parseObject(text, DetectResponse::class.java)
                } catch (e: Exception) {
                    null
                }
                when {
                    detectResponse == null -> callBack.onFailure(-1, text)
                    // An answer without Data reports its returnCode as the code, or -1 when that
                    // code is not a number.
                    detectResponse.data == null ->
                        callBack.onFailure(detectResponse.returnCode.toIntOrNull() ?: -1, detectResponse.returnMsg)
                    else -> callBack.onSuccess(detectResponse)
                }
            }
        })
        return call
    }
}
