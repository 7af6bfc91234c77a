/*
 * Keeps strings in the private star_sdk preferences file; get gives null for a missing key and put
 * saves asynchronously through apply.
 */
package com.star.sdk.data

import android.content.Context

object SharedPrefs {
    private fun prefs(context: Context) = context.getSharedPreferences("star_sdk", Context.MODE_PRIVATE)

    fun get(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun put(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
}
