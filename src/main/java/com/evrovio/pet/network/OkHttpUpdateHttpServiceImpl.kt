/*
 * Carries out the update library's HTTP requests with a single OkHttp client kept for the object's
 * life. Both request kinds go through send, which turns the OkHttp outcome into the library's
 * onSuccess or onError.
 */
package com.evrovio.pet.network

import com.google.gson.Gson
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The update checker's HTTP service: GET with the params as query, POST with them as JSON.
 */
class OkHttpUpdateHttpServiceImpl : IUpdateHttpService {
    private val client = OkHttpClient()

    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL. That happens here, on
        // the caller's thread, before any callback runs.
        val builder = HttpUrl.get(url).newBuilder()
        // Each value is sent as its toString(), e.g. 3 becomes "3". The builder percent-encodes
        // keys and values.
        for ((key, value) in params) builder.addQueryParameter(key, value.toString())
        send(Request.Builder().url(builder.build()).get().build(), callBack)
    }

    override fun asyncPost(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
        // Gson serialises the map as a JSON object, e.g. {"version":3}.
        val body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), Gson().toJson(params))
        send(Request.Builder().url(url).post(body).build(), callBack)
    }

    private fun send(request: Request, callBack: IUpdateHttpService.Callback) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callBack.onError(e)

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body and closes it. A missing body becomes an empty
                // string.
                val body = response.body()?.string() ?: ""
                // A non-2xx status discards the body and reports only the code, e.g. "HTTP 404".
                if (response.isSuccessful) callBack.onSuccess(body) else callBack.onError(IOException("HTTP ${response.code()}"))
            }
        })
    }
}
