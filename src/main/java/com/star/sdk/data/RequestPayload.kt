/*
 * Sends a JSON string as an OkHttp body typed application/json in UTF-8, writing it anew on each
 * writeTo.
 */
package com.star.sdk.data

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A JSON request body. */
class RequestPayload(private val json: String) : RequestBody() {
    override fun contentType() = "application/json; charset=utf-8".toMediaType()

    override fun writeTo(sink: BufferedSink) {
        sink.writeUtf8(json)
    }
}
