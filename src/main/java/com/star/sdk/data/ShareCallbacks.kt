package com.star.sdk.data

import android.content.Context
import android.content.pm.PackageManager

/** Called with the channel picked in the share sheet. */
fun interface ShareItemCallback {
    fun callback(channel: String)
}

/** Called with a share's result code and message. */
fun interface ShareResultListener {
    fun result(code: Int, msg: String?)
}

object AppUtils {
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
