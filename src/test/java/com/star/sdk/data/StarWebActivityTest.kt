/*
 * Robolectric tests that drive StarWebActivity against a MockWebServer started fresh for each
 * test, with MConstant.baseUrl pointed at it so the activity's requests reach that server. One
 * test covers a page opened from a "url" extra, and two cover a "questionnaireConfig" extra, whose
 * page address comes from the server. Work that finishes off the main thread is awaited with
 * waitFor, which keeps running the main looper until the UI shows the result.
 */
package com.star.sdk.data

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.elvator.sdk.web.activity.StarWebActivity
import com.elvator.sdk.web.view.StarWebView
import com.star.union.starunion.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Idles the main looper until condition holds (or 10 s pass). */
fun waitFor(condition: () -> Boolean) {
    // 10_000_000_000 ns is 10 s; the underscored literal is a Long, so adding it to nanoTime
    // cannot overflow Int.
    val end = System.nanoTime() + 10_000_000_000
    while (!condition() && System.nanoTime() < end) {
        // Runs the tasks queued on the main looper, so UI updates posted from network threads land
        // before the condition is checked again.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Checks once more after the loop, so a timeout fails with this message instead of returning
    // quietly.
    assertTrue("condition not met in 10 s", condition())
}

@RunWith(RobolectricTestRunner::class)
class StarWebActivityTest {
    private val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        MConstant.baseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    private fun launch(extra: String, value: String) =
        Robolectric.buildActivity(StarWebActivity::class.java, Intent().putExtra(extra, value)).setup().get()

    private fun StarWebActivity.web() = shadowOf(findViewById<StarWebView>(R.id.star_webView))

    private fun StarWebActivity.titleText() = findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun urlScreenLoadsPageAndNavigates() {
        val activity = launch("url", "example.test/page")
        val view = activity.findViewById<StarWebView>(R.id.star_webView)
        val web = shadowOf(view)
        assertEquals("https://example.test/page", web.lastLoadedUrl)
        assertTrue(view.settings.userAgentString.endsWith("/elvator-android"))
        assertTrue(view.settings.javaScriptEnabled)
        assertTrue(web.getJavascriptInterface("android") is StarJsInterface)
        // The shadow WebView does not fire client callbacks itself, so the test calls them by hand
        // to mimic a received title and a finished page.
        web.webChromeClient.onReceivedTitle(view, view.title)
        assertEquals(view.title, activity.titleText())
        web.webViewClient.onPageFinished(view, web.lastLoadedUrl)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.web_progressBar).visibility)

        // While the page has history, the back button stays in the activity, and once there is
        // none it finishes it.
        web.setCanGoBack(true)
        activity.findViewById<View>(R.id.img_back).performClick()
        assertTrue(!activity.isFinishing)
        web.setCanGoBack(false)
        activity.findViewById<View>(R.id.img_back).performClick()
        assertTrue(activity.isFinishing)

        // Each case launches a new activity because the first one is already finishing.
        val keyed = launch("url", "https://example.test/")
        keyed.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(keyed.isFinishing)
        val closed = launch("url", "https://example.test/")
        closed.findViewById<View>(R.id.img_close).performClick()
        assertTrue(closed.isFinishing)
    }

    @Test
    fun questionnaireLoadsServerUrlWithConfigAndReportsOpening() {
        // MockWebServer answers in enqueue order: the first response is for the questionnaire URL
        // request and the second for the "opened" report.
        server.enqueue(MockResponse().setBody("""{"code":20000,"msg":"ok","data":"https://example.test/q"}"""))
        server.enqueue(MockResponse().setBody("""{"code":20000,"msg":"ok"}"""))
        val config = """{"questionnaireId":7}"""
        val activity = launch("questionnaireConfig", config)
        waitFor { activity.web().lastLoadedUrl != null }
        assertEquals("https://example.test/q", activity.web().lastLoadedUrl)
        val bridge = activity.web().getJavascriptInterface("android") as StarJsInterface
        assertEquals(config, bridge.getQuestionnaireConfig())
        // takeRequest returns requests in arrival order, and this one must have come before the
        // page could load.
        assertEquals("/operation-api/questionnaire/url", server.takeRequest().path)
        // The "opened" report can arrive after the page loads, so the test waits up to 5 s, and !!
        // fails the test if nothing came.
        val opened = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/operation-api/questionnaire/opened", opened.path)
        assertEquals(config, opened.body.readUtf8())

        // The bridge is called as page script would call it, and the UI changes appear only after
        // the looper runs, hence waitFor.
        bridge.updateTitle("Survey")
        bridge.updateHeadVisibility(false)
        waitFor { activity.titleText() == "Survey" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_head).visibility)
        bridge.updateHeadVisibility(true)
        waitFor { activity.findViewById<View>(R.id.layout_head).visibility == View.VISIBLE }
    }

    @Test
    fun questionnaireErrorsShowToastOrFinish() {
        server.enqueue(MockResponse().setBody("""{"code":50010,"msg":"closed"}"""))
        launch("questionnaireConfig", "{}")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not open the page (code 50010)", ShadowToast.getTextOfLatestToast())

        assertTrue(launch("questionnaireConfig", "not json").isFinishing)
    }
}
