/*
 * Runs EventReporter against a MockWebServer whose answers are {code, msg, data}, with code and
 * the configs list changeable mid-test, and records each request's path and body. Tests enable
 * events through the configs answer, then read back the events the server got and the rows left in
 * EventDatabase. They cover leftover rows and start-up events, event values, keeping rows on codes
 * other than 20000, limits that survive a new reporter, period resets and the request builders.
 */
package com.star.sdk.data

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.star.sdk.data.bean.EventConfigBean
import com.star.union.network.BuildRequest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class EventReporterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /** Path and body of each request the server got. */
    private val requests = CopyOnWriteArrayList<Pair<String, String>>()

    /**
     * Volatile because the server's thread reads code and configs while the test thread changes
     * them.
     */
    @Volatile
    private var code = 20000

    @Volatile
    private var configs = "[]"

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only the configs path gets the list; every other request is answered with null
                // data.
                val data = if (request.path!!.endsWith("/configs")) configs else "null"
                val response = MockResponse().setBody("""{"code":$code,"msg":"m","data":$data}""")
                requests += request.path!! to request.body.readUtf8()
                return response
            }
        }
        server.start()
        // EventApi reads baseUrl for each request, so every call goes to this server.
        MConstant.baseUrl = server.url("/").toString()
    }

    @After
    fun stopServer() = server.shutdown()

    private fun enable(vararg events: String, limit: Int? = null) {
        // For example enable("a", limit = 2) gives
        // [{"configId":"a","event":"a","status":true,"interval":1,"collection_limit":2}]; with no
        // limit, collection_limit is null and isCanCollect treats it as unlimited.
        configs = events.joinToString(",", "[", "]") {
            """{"configId":"$it","event":"$it","status":true,"interval":1,"collection_limit":$limit}"""
        }
    }

    /** The events the server got, in order, each with "path". */
    private fun events(): List<JsonObject> = requests.flatMap { (path, text) ->
        if (path.endsWith("/configs")) return@flatMap emptyList()
        // A batch body is an array and a single report is one object; each element's data field is
        // a string holding the event's own JSON.
        val body = JsonParser.parseString(text)
        (if (body.isJsonArray) body.asJsonArray.toList() else listOf(body)).map {
            JsonParser.parseString(it.asJsonObject["data"].asString).asJsonObject.apply { addProperty("path", path) }
        }
    }

    private fun names() = events().map { it["st_event_name"].asString }

    private fun event(name: String) = events().last { it["st_event_name"].asString == name }

    private fun rows() = EventDatabase.getInstance(context)!!.loadAll()

    @Test
    fun reporterUploadsLeftRowsThenReportsInstallStartAndDeviceInfo() {
        // Port 1 refuses the connection, so the report fails and its row stays; the sleep checks
        // that nothing removes it later.
        MConstant.baseUrl = "http://127.0.0.1:1/"
        EventReporter(context).reportCustomEvent("level_up", "{\"level\":3}")
        waitFor { rows().size == 1 }
        Thread.sleep(300)
        assertEquals(1, rows().size)

        MConstant.baseUrl = server.url("/").toString()
        enable("st_app_install", "st_app_start", "st_device_info")
        // This reporter is expected to upload the leftover row through the batch path and report
        // the three enabled events, four names in all.
        EventReporter(context)
        waitFor { names().size == 4 && rows().isEmpty() }
        val batch = events().first { it["path"].asString.endsWith("/batch") }
        assertEquals("level_up", batch["st_event_name"].asString)
        assertEquals(listOf("st_app_install", "st_app_start", "st_device_info"), (names() - "level_up").sorted())
        assertEquals("1.5.12", events().last()["st_app_version"].asString)
        waitFor { SharedPrefs.get(context, "st_app_install") == "1.5.12" }

        // With st_app_install now stored in SharedPrefs, a third reporter is expected to add only
        // start and device info.
        EventReporter(context)
        waitFor { names().size == 6 }
        assertEquals(listOf("st_app_start", "st_device_info"), names().drop(4).sorted())
    }

    @Test
    fun customAndAppEventsCarryTheirValues() {
        enable("st_app_start", "st_app_end", "st_app_crash")
        val built = System.currentTimeMillis()
        val reporter = EventReporter(context)
        waitFor { names().contains("st_app_start") }
        // An empty name, an unconfigured st_ name and malformed JSON are expected to send nothing;
        // level_up is the only custom event in the final list.
        reporter.reportCustomEvent("", "{}")
        reporter.reportCustomEvent("st_fake", "{}")
        reporter.reportCustomEvent("bad_json", "{oops")
        reporter.reportCustomEvent("level_up", "{\"level\":3}")
        // Waits until 1.5 s after construction so onlineTime is at least 1; e.g. 1.6 s elapsed
        // gives seconds = 1, pinning onlineTime to 1.
        Thread.sleep(maxOf(0, built + 1_500 - System.currentTimeMillis()))
        reporter.reportAppEnd()
        val seconds = (System.currentTimeMillis() - built) / 1000
        reporter.reportCrash("boom")
        reporter.reportAppStart(5)
        waitFor { names().size == 5 }
        assertEquals(listOf("level_up", "st_app_crash", "st_app_end", "st_app_start", "st_app_start"), names().sorted())
        assertEquals(3, event("level_up")["st_event_value"].asJsonObject["level"].asInt)
        assertTrue(event("st_app_end")["onlineTime"].asLong in 1..seconds)
        assertEquals("boom", event("st_app_crash")["e"].asString)
        // The start event sent at construction has no onlineTime; only reportAppStart's carries
        // one.
        val start = events().single { it.has("onlineTime") && it["st_event_name"].asString == "st_app_start" }
        assertEquals(5, start["onlineTime"].asLong)
        assertTrue(start["date"].asBoolean)
    }

    @Test
    fun rowIsDeletedOnlyAfterCode20000() {
        enable("st_app_start")
        val reporter = EventReporter(context)
        waitFor { names().isNotEmpty() && rows().isEmpty() }
        // Any code but 20000 must leave the event's row in place.
        code = 40001
        reporter.reportCustomEvent("kept", null)
        waitFor { "kept" in names() }
        code = 20000
        reporter.reportCustomEvent("sent", null)
        waitFor { "sent" in names() && rows().size == 1 }
        Thread.sleep(300)
        assertEquals("kept", JsonParser.parseString(rows().single().data).asJsonObject["st_event_name"].asString)
    }

    @Test
    fun stEventStopsAtItsLimitAndCountersSurviveANewReporter() {
        enable("st_app_start", "st_app_crash", limit = 2)
        val first = EventReporter(context)
        waitFor { "st_app_start" in names() }
        // Three crashes against a limit of two: only two should reach the server.
        repeat(3) { first.reportCrash("e$it") }
        waitFor { names().count { it == "st_app_crash" } == 2 && rows().isEmpty() }

        // A new reporter reads the stored counters, so one more crash is still blocked while
        // marker goes through.
        val second = EventReporter(context)
        waitFor { names().count { it == "st_app_start" } == 2 }
        second.reportCrash("again")
        second.reportCustomEvent("marker", null)
        waitFor { "marker" in names() }
        assertEquals(2, names().count { it == "st_app_crash" })
        val stored = EventDatabase.getInstance(context)!!.findConfig("st_app_crash")!!
        assertEquals(3L, stored.clickRnk)
        assertEquals(3L, stored.totalClickRnk)
    }

    @Test
    fun collectionPeriodRules() {
        // Trace: 20261231 is one day after 20261230, under interval 2, so no reset and clickRnk 2
        // <= 2 is true; at 3 it is false; 20270101 is two days on, so the period restarts with
        // starDate 20270101 and clickRnk 0, leaving totalClickRnk at 9.
        val config = EventConfigBean(interval = 2, collection_limit = 2, clickRnk = 2, totalClickRnk = 9, starDate = 20261230)
        assertTrue(config.isCanCollect(20261231))
        config.clickRnk = 3
        assertFalse(config.isCanCollect(20261231))
        assertTrue(config.isCanCollect(20270101))
        assertEquals(20270101L, config.starDate)
        assertEquals(0L, config.clickRnk)
        assertEquals(9L, config.totalClickRnk)
    }

    @Test
    fun buildRequestGivesEachMethodWithHeadersAndTag() {
        val payload = RequestPayload("{}")
        // POST is expected to carry Connection: close, Xh-Os: android and the given tag; GET has
        // the close header only and no body.
        val post = BuildRequest.getRequest("http://h/p", payload, "t")
        assertEquals(listOf("POST", "close", "android", "t"),
            listOf(post.method, post.header("Connection"), post.header("Xh-Os"), post.tag()))
        val get = BuildRequest.getRequestG("http://h/p")
        assertEquals(listOf("GET", "close", null), listOf(get.method, get.header("Connection"), get.header("Xh-Os")))
        assertNull(get.body)
        assertEquals("PUT", BuildRequest.getPutRequest("http://h/p", payload, "t").method)
        assertEquals("DELETE", BuildRequest.getDeleteRequest("http://h/p", payload).method)
        assertEquals("application/json; charset=utf-8", post.body!!.contentType().toString())
    }
}
