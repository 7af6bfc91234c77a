// Stand-in for the Facebook SDK's callback plumbing (CallbackManager, FacebookCallback, FacebookSdk,
// FacebookException).
package com.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.share.Sharer

interface FacebookCallback<RESULT> {
    fun onCancel()
    fun onError(error: FacebookException)
    fun onSuccess(result: RESULT)
}

open class FacebookException(message: String?) : RuntimeException(message)

object FacebookSdk {
    @JvmStatic
    var isInitialized = false
        private set

    @JvmStatic
    fun sdkInitialize(context: Context) {
        isInitialized = true
    }
}

/** Hands a share screen's result to the callback registered for its request code. */
class CallbackManager private constructor() {
    private val callbacks = HashMap<Int, FacebookCallback<Sharer.Result>>()

    fun register(requestCode: Int, callback: FacebookCallback<Sharer.Result>) {
        callbacks[requestCode] = callback
    }

    /** An "error" text in data is an error; else RESULT_OK is success and any other result a cancel. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val callback = callbacks[requestCode] ?: return false
        val error = data?.getStringExtra("error")
        when {
            error != null -> callback.onError(FacebookException(error))
            resultCode == Activity.RESULT_OK -> callback.onSuccess(Sharer.Result(data?.getStringExtra("postId")))
            else -> callback.onCancel()
        }
        return true
    }

    object Factory {
        @JvmStatic
        fun create() = CallbackManager()
    }
}
