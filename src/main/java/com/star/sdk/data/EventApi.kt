/*
 * Builds each URL from MConstant.baseUrl, the gateway path and an event path, and sends every
 * request through call, which enqueues it on one OkHttpClient created on first use. send and
 * uploadEvents post a JSON body and pass on only code and msg; fetchEventConfigs issues a GET and
 * turns a JSON array in data into configs. Callbacks run on OkHttp's background thread, not the
 * caller's.
 */
package com.star.sdk.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.star.sdk.data.bean.DataReportBean
import com.star.sdk.data.bean.EventConfigBean
import com.star.union.network.BuildRequest
import com.star.union.network.Constants
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Calls to the SDK's server; every answer is {code, msg, data}. A network failure gives a null code. */
object EventApi {
    private val client by lazy { OkHttpClient() }
    private val gson = Gson()

    private fun url(path: String) = "${MConstant.baseUrl}${Constants.SDK_GATEWAY}/event/$path"

    fun send(bean: DataReportBean, callback: (code: Int?, msg: String?) -> Unit) =
        call(BuildRequest.getRequest(url("report"), RequestPayload(gson.toJson(bean)))) { code, msg, _ -> callback(code, msg) }

    fun uploadEvents(json: String, callback: (code: Int?, msg: String?) -> Unit) =
        call(BuildRequest.getRequest(url("batch"), RequestPayload(json))) { code, msg, _ -> callback(code, msg) }

    /** Calls back with the configs, or null when they could not be had. */
    fun fetchEventConfigs(callback: (ArrayList<EventConfigBean>?) -> Unit) =
        call(BuildRequest.getRequestG(url("configs"))) { code, _, data ->
            val type = object : TypeToken<ArrayList<EventConfigBean>>() {}.type
            // Any other code, or data that is not an array such as JSON null, gives null; code
            // 20000 with [] gives an empty list.
            callback(if (code == 20000 && data?.isJsonArray == true) gson.fromJson(data, type) else null)
        }

    fun onEventConfigsLoaded(block: () -> Unit) = block()

    internal fun call(request: Request, callback: (code: Int?, msg: String?, data: JsonElement?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback(null, e.message, null)

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even when reading the body throws.
                val body = response.use { it.body?.string() }
                // Gson throws on malformed text; runCatching turns that into null, so the HTTP
                // status takes over below.
                val json = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull()
                // A primitive code in the body wins; otherwise the HTTP status is used, e.g. an
                // HTML error page with status 502 gives code 502 and the status line's reason as
                // msg.
                val code = json?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: response.code
                val msg = json?.get("msg")?.takeIf { it.isJsonPrimitive }?.asString ?: response.message
                callback(code, msg, json?.get("data"))
            }
        })
    }
}
