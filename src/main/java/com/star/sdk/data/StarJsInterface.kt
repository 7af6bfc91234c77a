/*
 * Gives page JavaScript the questionnaire config passed in at construction and lets it change the
 * activity's title and header visibility.
 */
package com.star.sdk.data

import android.view.View
import android.webkit.JavascriptInterface
import com.elvator.sdk.web.activity.StarWebActivity

/** The `android` bridge that pages loaded in StarWebActivity call. */
class StarJsInterface(private val activity: StarWebActivity, private val questionnaireConfig: String?) {

    @JavascriptInterface
    fun getQuestionnaireConfig(): String? = questionnaireConfig

    @JavascriptInterface
    fun updateTitle(title: String?) {
        // Bridge methods run on a WebView background thread, not the main thread.
        activity.updateTitle(title)
    }

    @JavascriptInterface
    fun updateHeadVisibility(visible: Boolean) {
        activity.updateHeadVisibility(if (visible) View.VISIBLE else View.GONE)
    }
}
