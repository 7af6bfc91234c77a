/*
 * HostActivity creates a FaceBookShare in onCreate, collects every result code and message it
 * reports, and forwards activity results to it, so tests can start a share, send a result back for
 * the started screen and read what was reported. The sheet test shows StarShareDialog and checks
 * which channel icons appear and what a tap calls back.
 */
package com.star.sdk.data

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.star.sdk.share.channel.FaceBookShare
import com.star.sdk.share.ui.StarShareDialog
import com.star.union.starunion.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** A game's Activity that shares through FaceBookShare and hands it its results. */
class HostActivity : Activity() {
    lateinit var share: FaceBookShare
    val results = ArrayList<Pair<Int, String?>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        share = FaceBookShare(this)
        // Set once; every share in a test reports into results, so assertions read the whole
        // sequence.
        share.setShareListener { code, msg -> results += code to msg }
    }

    /**
     * FaceBookShare sees the started screen's result only through this forward.
     */
    @Deprecated("Activity API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        share.onActivityResult(requestCode, resultCode, data)
}

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh host and empty results.
     */
    private val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()

    private fun visibleChannels(dialog: Dialog) =
        listOf(R.id.img_facebook, R.id.img_vk, R.id.img_tiktok, R.id.img_twitter)
            .filter { dialog.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun shareSheetShowsListedChannelsAndCallsBack() {
        val picked = ArrayList<String>()
        val sheet = StarShareDialog(host).create()
        // Only the channels named in the list are visible.
        sheet.show(listOf("facebook", "twitter")) { picked += it }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        assertEquals(listOf(R.id.img_facebook, R.id.img_twitter), visibleChannels(dialog))
        dialog.findViewById<View>(R.id.img_twitter).performClick()
        assertEquals(listOf("twitter"), picked)

        // The same dialog is shown again and now shows only vk.
        sheet.show(listOf("vk")) { picked += it }
        assertEquals(listOf(R.id.img_vk), visibleChannels(dialog))
        dialog.findViewById<View>(R.id.img_close).performClick()
        assertFalse(dialog.isShowing)
    }

    /** Shares, then feeds the share screen's result back to the host. */
    private fun shareAndAnswer(type: Int, path: String?, resultCode: Int, data: Intent? = null): Intent {
        host.share.share(type, path, "#tag")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(64207, started.requestCode)
        // Delivers the result to HostActivity.onActivityResult, which passes it to the share.
        shadowOf(host).receiveResult(started.intent, resultCode, data)
        return started.intent
    }

    @Test
    fun linkShareReportsEachResult() {
        // Type 2 sends the link as the intent's data; an OK result reports code 0 with no message.
        assertEquals("https://example.test/a", shareAndAnswer(2, "https://example.test/a", Activity.RESULT_OK).dataString)
        assertEquals("https://", shareAndAnswer(3, null, Activity.RESULT_CANCELED).dataString)
        // An OK result carrying an error extra reports -3 with that message.
        shareAndAnswer(2, "https://example.test/b", Activity.RESULT_OK, Intent().putExtra("error", "boom"))
        assertEquals(listOf(0 to null, 802 to "FaceBook-取消分享", -3 to "分享异常：boom"), host.results)
    }

    @Test
    fun photoAndVideoNeedAPathAndTheFacebookApp() {
        val image = File.createTempFile("photo", ".png")
        // Writes a real 4x4 PNG so the file holds a decodable image.
        image.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val video = File.createTempFile("clip", ".mp4").apply { writeText("video") }
        host.share.share(0, "", "#tag")
        host.share.share(0, image.path, "#tag")
        host.share.share(1, video.path, "#tag")
        // An empty path gives -2; without the Facebook app, photo and video shares give -4.
        assertEquals(listOf(-2, -4, -4), host.results.map { it.first })

        // Registers com.facebook.katana as installed so photo and video shares start a screen.
        shadowOf(host.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        host.share.share(0, image.path, "#tag")
        val photo = shadowOf(host).nextStartedActivityForResult.intent
        // The photo share carries exactly one Bitmap under the photos extra.
        assertNotNull(photo.getParcelableArrayListExtra("photos", Bitmap::class.java)!!.single())
        host.share.share(1, video.path, "#tag")
        // The video share's data points at the given file.
        assertEquals(video.toURI().path, shadowOf(host).nextStartedActivityForResult.intent.data!!.path)
    }
}
