// Stand-in for the Facebook share SDK's ShareDialog: show() starts the share screen for result
// (request code 64207) with the content in the intent; canShow() is true once FacebookSdk is initialized.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideoContent

class ShareDialog(private val activity: Activity) {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) =
        callbackManager.register(REQUEST_CODE, callback)

    fun show(content: ShareContent) {
        val intent = Intent(Intent.ACTION_SEND).putExtra("hashtag", content.shareHashtag?.hashtag)
        when (content) {
            is ShareLinkContent -> intent.setDataAndType(content.contentUrl, "text/plain")
            is ShareVideoContent -> intent.setDataAndType(content.video?.localUrl, "video/*")
            is SharePhotoContent -> intent.setType("image/*")
                .putParcelableArrayListExtra("photos", ArrayList(content.photos.map { it.bitmap }))
        }
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 64207

        @JvmStatic
        fun canShow(contentType: Class<out ShareContent>) = FacebookSdk.isInitialized
    }
}
