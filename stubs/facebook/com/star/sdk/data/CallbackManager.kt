// Stand-in for the Facebook share SDK's callback plumbing (CallbackManager, FacebookShareCallback,
// SdkInitializer, ShareError) under the names this SDK uses.
package com.star.sdk.data

import android.app.Activity
import android.content.Context
import android.content.Intent

interface FacebookShareCallback {
    fun onCancel()
    fun onError(shareError: ShareError)
    fun onSuccess(result: Any?)
}

class ShareError(message: String?) : Exception(message)

object SdkInitializer {
    @JvmStatic
    var isInitialized = false
        private set

    @JvmStatic
    fun initialize(context: Context) {
        isInitialized = true
    }
}

/** Hands a share screen's result to the callback registered for its request code. */
class CallbackManager private constructor() {
    private val callbacks = HashMap<Int, FacebookShareCallback>()

    fun register(requestCode: Int, callback: FacebookShareCallback) {
        callbacks[requestCode] = callback
    }

    /** An "error" text in data is an error; else RESULT_OK is success and any other result a cancel. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        val error = data?.getStringExtra("error")
        when {
            error != null -> callback.onError(ShareError(error))
            resultCode == Activity.RESULT_OK -> callback.onSuccess(data?.extras)
            else -> callback.onCancel()
        }
        return true
    }

    object Factory {
        @JvmStatic
        fun create() = CallbackManager()
    }
}
