package com.star.sdk.data

import android.content.Intent
import com.elvator.sdk.web.activity.StarWebActivity
import com.elvator.sdk.web.view.StarWebView
import com.star.union.starunion.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The README's short example (not part of the default test run): reports an event to the stand-in
 * server given by -Dstar.server and opens the web screen, printing the SDK's log and the results.
 */
@RunWith(RobolectricTestRunner::class)
class ReporterExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        MConstant.baseUrl = System.getProperty("star.server", "http://127.0.0.1:8080/")
        val context = RuntimeEnvironment.getApplication()
        EventReporter(context).reportCustomEvent("level_up", "{\"level\":3}")
        Thread.sleep(1_000)
        waitFor { EventDatabase.getInstance(context)!!.loadAll().isEmpty() }
        println("Events accepted by the server; none left in the local database.")

        val web = Robolectric.buildActivity(StarWebActivity::class.java, Intent().putExtra("url", "example.test/page"))
            .setup().get().findViewById<StarWebView>(R.id.star_webView)
        println("Web screen loaded ${shadowOf(web).lastLoadedUrl} as '${web.settings.userAgentString}'")
    }
}
