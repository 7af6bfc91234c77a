package com.star.sdk.data

import com.star.union.network.BuildRequest
import com.star.union.network.Constants

/** Asks the SDK's server for the questionnaire page and tells it when one was opened. */
object QuestionnaireHelper {
    private fun url(path: String) = "${MConstant.baseUrl}${Constants.OPERATION_API}/questionnaire/$path"

    /** Calls back with the URL on code 20000, else with a null URL and the server's code and message. */
    fun requestUrl(callback: (url: String?, code: Int?, msg: String?) -> Unit) {
        EventApi.call(BuildRequest.getRequestG(url("url"))) { code, msg, data ->
            val url = if (code == 20000 && data?.isJsonPrimitive == true) data.asString else null
            callback(url, code, msg)
        }
    }

    fun onUrlLoaded(config: String) {
        EventApi.call(BuildRequest.getRequest(url("opened"), RequestPayload(config))) { code, msg, _ ->
            StarLogger.log("问卷打开上报 code:$code msg:$msg")
        }
    }
}
