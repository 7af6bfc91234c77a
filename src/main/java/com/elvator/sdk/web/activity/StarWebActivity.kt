/*
 * An activity shows a StarWebView that opens either a URL passed in the intent or, when the intent
 * carries a questionnaire config starting with "{", a URL that QuestionnaireHelper returns.
 * loadWebPage adds a tag to the user agent and exposes StarJsInterface to page scripts as
 * "android". It also sets clients that copy the page title into the header and hide the progress
 * bar when loading ends or an SSL error arrives. The back image and the hardware back key step
 * back through web history before finishing. updateTitle and updateHeadVisibility post their
 * changes to the UI thread.
 */
package com.elvator.sdk.web.activity

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.star.sdk.data.QuestionnaireHelper
import com.star.sdk.data.StarJsInterface
import com.star.sdk.data.StarLogger
import com.star.union.starunion.R
import com.elvator.sdk.web.view.StarWebView

class StarWebActivity : Activity() {

    private val headLayout: RelativeLayout by lazy { findViewById(R.id.layout_head) }
    private val webView: StarWebView by lazy { findViewById(R.id.star_webView) }
    private val progressBar: ProgressBar by lazy { findViewById(R.id.web_progressBar) }
    private val url: String? by lazy {
        var url = intent.getStringExtra("url")
        if (!TextUtils.isEmpty(url)) {
            if (!url!!.startsWith("http")) url = "https://$url"
        }
        url
    }
    private val titleView: TextView by lazy { findViewById(R.id.tv_title) }
    private val questionnaireConfig: String? by lazy { intent.getStringExtra("questionnaireConfig") }

    /**
     * Every call appends the suffix to the current user agent and registers the bridge again.
     * onCreate reaches this method only once per branch.
     */
    private fun loadWebPage(webUrl: String, questionnaireConfig: String? = null) {
        StarLogger.log("webUrl：$webUrl")
        with(webView.settings) {
            // 在UA后追加SDK标识
            userAgentString = "$userAgentString/elvator-android"
        }
        // js交互桥接通道
        webView.addJavascriptInterface(StarJsInterface(this, questionnaireConfig), "android")
        // 页面标题灵活变化
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The header shows the WebView's own title rather than the title argument.
                titleView.text = view?.title
            }
        }
        // Web通知
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                StarLogger.log("WEB>onPageFinished>url:$url")
                progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                StarLogger.log("WEB>onPageStarted>url:$url")
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The default WebViewClient handling cancels the load, so hiding the bar here
                // stops a spinner from running forever.
                super.onReceivedSslError(view, handler, error)
                progressBar.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                StarLogger.log("内部Web 跳转的url:$url")
                // Returning the default result (false) keeps every navigation inside this WebView.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webView.loadUrl(webUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.star_sdk_web_act)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            finish()
        }

        when {
            // A direct URL takes priority over the questionnaire config. If there is no URL and
            // the config is empty or does not start with "{", the activity logs the problem and
            // closes.
            !TextUtils.isEmpty(url) -> url?.let {
                loadWebPage(it)
            }

            !TextUtils.isEmpty(questionnaireConfig) && questionnaireConfig?.startsWith("{") == true -> {
                QuestionnaireHelper.requestUrl { questionnaireUrl, code, msg ->
                    runOnUiThread { // 切换到主线程操作WebView
                        if (!TextUtils.isEmpty(questionnaireUrl)) {
                            questionnaireUrl?.let { loadWebPage(it, questionnaireConfig) }
                            // The non-null assertion holds because this branch is entered only
                            // with a non-empty config. If the request fails, the activity stays
                            // open on a blank page and the toast shows the code, or an empty
                            // string when the code is null.
                            QuestionnaireHelper.onUrlLoaded(questionnaireConfig!!)
                        } else {
                            StarLogger.log("获取活动异常--code:$code\nmsg:$msg", null, true)
                            StarLogger.showToast(getString(R.string.star_sdk_web_error, code ?: ""), this)
                        }
                    }
                }
            }

            else -> {
                StarLogger.log("网页配置异常--$url", null, true)
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        /* 返回键收到后退处理 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so the default back action never finishes the
            // activity directly.
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Uses the same rule as the back image: go back in web history first, and finish only when
     * there is none.
     */
    private fun goBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }


    /** 在主线程刷新标题 */
    fun updateTitle(title: String?) = runOnUiThread {
        titleView.text = title
    }

    /** 在主线程设置导航栏的可见性 */
    fun updateHeadVisibility(visibility: Int) = runOnUiThread {
        headLayout.visibility = visibility
    }
}
