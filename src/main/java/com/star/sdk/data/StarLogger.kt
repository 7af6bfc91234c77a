/*
 * Logs under one tag at debug or error level, shows short toasts and reads the host app's version
 * name.
 */
package com.star.sdk.data

import android.content.Context
import android.util.Log
import android.widget.Toast

/** The SDK's logger (EventReporter names it Logger). */
object StarLogger {
    private const val TAG = "StarSDK"

    @JvmStatic
    @JvmOverloads
    fun log(msg: String, throwable: Throwable? = null, isError: Boolean = false) {
        // A null throwable logs the message alone; isError picks error level, otherwise debug.
        if (isError) Log.e(TAG, msg, throwable) else Log.d(TAG, msg, throwable)
    }

    @JvmStatic
    fun showToast(msg: String?, context: Context) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    /** The host app's versionName. */
    @JvmStatic
    fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
