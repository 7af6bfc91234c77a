package com.elvator.sdk.web.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The SDK's WebView: JavaScript is on, since pages talk to the SDK through the `android` bridge. */
@SuppressLint("SetJavaScriptEnabled")
class StarWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {
    init {
        settings.javaScriptEnabled = true
    }
}
