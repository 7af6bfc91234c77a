/*
 * Checks the ElvaTorEvent facade and ThreadPoolDispatcher. The facade must answer an empty
 * AppsFlyer id and drop calls until init loads an IStarUnionEvent by class name, then pass every
 * call and its arguments to it in order; RecordingEvent logs those calls in a companion list the
 * test compares against. The dispatcher must run coroutines and tasks on threads named after its
 * scheduler, call each task's afterTask even when the task throws, and run unfair tasks before
 * fair ones already queued.
 */
package com.star.sdk.data

import android.app.Activity
import android.app.Application
import android.content.Context
import com.star.union.network.ElvaTorEvent
import com.star.union.network.plugin.interfaces.IStarUnionEvent
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A game's tracking plug-in: records every call with its arguments. */
class RecordingEvent : IStarUnionEvent {
    private fun record(vararg call: Any?) {
        // Each call becomes one list, e.g. record("trackLogin", app) adds [trackLogin, app].
        calls += listOf(*call)
    }

    override fun init(application: Application?, activity: Activity?) = record("init", application, activity)
    /**
     * A fixed id tells the plug-in's answer apart from the facade's empty default.
     */
    override fun getAppsFlyerId(context: Context?) = "af-1".also { record("getAppsFlyerId", context) }
    override fun setProtocolState(a: Boolean, b: Boolean, c: Boolean, d: Boolean) = record("setProtocolState", a, b, c, d)
    override fun trackEvent(context: Context?, name: String?, map: Map<String, Any>?) = record("trackEvent", context, name, map)
    override fun trackLogin(context: Context?) = record("trackLogin", context)
    override fun trackRegister(context: Context?, channel: String?) = record("trackRegister", context, channel)
    override fun purchase(o: String?, p: String?, price: Double, c: String?, r: String?) = record("purchase", o, p, price, c, r)
    override fun trackShare(context: Context?, channel: String?) = record("trackShare", context, channel)
    override fun trackInvite(context: Context?) = record("trackInvite", context)
    override fun trackLevel(context: Context?, level: String?, type: String?) = record("trackLevel", context, level, type)
    override fun trackPay(context: Context?, a: String?, b: String?, c: String?, d: String?, e: String?, f: String?) =
        record("trackPay", context, a, b, c, d, e, f)
    override fun fireBaseEvent(type: String?, name: String?) = record("fireBaseEvent", type, name)
    override fun fireBaseEvent(event: String?, name: String?, json: String?) = record("fireBaseEvent", event, name, json)

    companion object {
        // Kept in the companion because the facade creates its own instance from the class name,
        // which the test never holds.
        val calls = CopyOnWriteArrayList<List<Any?>>()
    }
}

@RunWith(RobolectricTestRunner::class)
class FacadeAndDispatcherTest {

    @Test
    fun facadeDoesNothingUntilInitThenForwardsEveryCall() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val facade = ElvaTorEvent.getInstance()
        assertEquals("", facade.getAppsFlyerId(app))
        facade.trackLogin(app)
        // A class that does not exist and one that exists but is not an IStarUnionEvent both make
        // init return false.
        assertFalse(facade.init("com.example.Missing", app, activity))
        assertFalse(facade.init(String::class.java.name, app, activity))
        assertEquals("", facade.getAppsFlyerId(app))
        // Nothing was forwarded: neither the calls before init nor the failed loads reached a
        // plug-in.
        assertTrue(RecordingEvent.calls.isEmpty())

        assertTrue(facade.init(RecordingEvent::class.java.name, app, activity))
        assertEquals("af-1", facade.getAppsFlyerId(app))
        facade.setProtocolState(true, false, true, false)
        facade.trackEvent(app, "level", mapOf("n" to 1))
        facade.trackLogin(app)
        facade.trackRegister(app, "google")
        facade.purchase("o1", "p1", 0.99, "USD", "r")
        facade.trackShare(app, "vk")
        facade.trackInvite(app)
        facade.trackLevel(app, "L3", "done")
        facade.trackPay(app, "gems", "p1", "USD", "0.99", "o1", "gp")
        // The facade's firebaseEvent maps to the plug-in's fireBaseEvent, for both overloads.
        facade.firebaseEvent("t", "e")
        facade.firebaseEvent("e", "n", "{}")
        assertEquals(listOf(
            listOf("init", app, activity), listOf("getAppsFlyerId", app), listOf("setProtocolState", true, false, true, false),
            listOf("trackEvent", app, "level", mapOf("n" to 1)), listOf("trackLogin", app), listOf("trackRegister", app, "google"),
            listOf("purchase", "o1", "p1", 0.99, "USD", "r"), listOf("trackShare", app, "vk"), listOf("trackInvite", app),
            listOf("trackLevel", app, "L3", "done"), listOf("trackPay", app, "gems", "p1", "USD", "0.99", "o1", "gp"),
            listOf("fireBaseEvent", "t", "e"), listOf("fireBaseEvent", "e", "n", "{}"),
        ), RecordingEvent.calls)
    }

    @Test
    fun coroutineRunsOnNamedPoolThread() = runBlocking {
        // withContext runs the block on the dispatcher and returns the worker thread's name to
        // this coroutine.
        val name = withContext(ThreadPoolDispatcher(2, 4, 1_000_000_000, "star-pool")) { Thread.currentThread().name }
        assertTrue(name, name.startsWith("star-pool"))
    }

    @Test
    fun tasksRunThenAfterTaskAndUnfairOnesJumpTheQueue() {
        // One core and one maximum thread, so every later task queues behind the first.
        val pool = ThreadPoolDispatcher(1, 1, 1_000_000_000, "star-pool")
        val order = CopyOnWriteArrayList<String>()
        val gate = CountDownLatch(1)
        val done = CountDownLatch(4)
        // Holds the only thread on the gate until all four other tasks are queued.
        pool.dispatchTask({ gate.await(); order += "busy" }, { order += "busy:after" }, true)
        pool.dispatchTask({ order += "fair1" }, { done.countDown() }, true)
        // Throws, yet its afterTask must still run and count down.
        pool.dispatchTask({ throw IllegalStateException("task fails") }, { order += "failed:after"; done.countDown() }, true)
        pool.dispatchTask({ order += "fair2" }, { done.countDown() }, true)
        // Unfair, so it is queued at the front and runs right after the busy task.
        pool.dispatchTask({ order += "urgent" }, { done.countDown() }, false)
        gate.countDown()
        // done counts the four afterTask calls other than the busy one.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        // busy:after comes before urgent because afterTask finishes before the thread takes the
        // next task; the fair tasks then keep their order.
        assertEquals(listOf("busy", "busy:after", "urgent", "fair1", "failed:after", "fair2"), order)
    }
}
