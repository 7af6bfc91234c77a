// Stand-in for the Facebook share SDK's content model, as this SDK names it: each class holds what
// its builder is given.
package com.facebook.share.model

import android.graphics.Bitmap
import android.net.Uri

class ShareHashtag private constructor(val hashtag: String?) {
    class Builder {
        private var hashtag: String? = null
        fun setHashtag(hashtag: String?) = apply { this.hashtag = hashtag }
        fun build() = ShareHashtag(hashtag)
    }
}

/**
 * Holds only a bitmap, whereas the Facebook SDK's SharePhoto can also carry an image URL and a
 * caption.
 */
class SharePhoto private constructor(val bitmap: Bitmap?) {
    class Builder {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
        fun build() = SharePhoto(bitmap)
    }
}

class ShareVideo private constructor(val localUrl: Uri?) {
    class Builder {
        private var localUrl: Uri? = null
        fun setLocalUrl(localUrl: Uri?) = apply { this.localUrl = localUrl }
        fun build() = ShareVideo(localUrl)
    }
}

abstract class ShareContent(val shareHashtag: ShareHashtag?)

class SharePhotoContent private constructor(val photos: List<SharePhoto>, hashtag: ShareHashtag?) : ShareContent(hashtag) {
    class Builder {
        private val photos = ArrayList<SharePhoto>()
        private var hashtag: ShareHashtag? = null
        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }
        fun setShareHashtag(hashtag: ShareHashtag?) = apply { this.hashtag = hashtag }
        fun build() = SharePhotoContent(photos.toList(), hashtag)
    }
}

class ShareVideoContent private constructor(val video: ShareVideo?, hashtag: ShareHashtag?) : ShareContent(hashtag) {
    class Builder {
        private var video: ShareVideo? = null
        private var hashtag: ShareHashtag? = null
        fun setVideo(video: ShareVideo?) = apply { this.video = video }
        fun setShareHashtag(hashtag: ShareHashtag?) = apply { this.hashtag = hashtag }
        fun build() = ShareVideoContent(video, hashtag)
    }
}

/**
 * Here contentUrl belongs to ShareLinkContent, whereas in the Facebook SDK it sits on ShareContent
 * and its builder.
 */
class ShareLinkContent private constructor(val contentUrl: Uri?, hashtag: ShareHashtag?) : ShareContent(hashtag) {
    class Builder {
        private var contentUrl: Uri? = null
        private var hashtag: ShareHashtag? = null
        fun setContentUrl(contentUrl: Uri?) = apply { this.contentUrl = contentUrl }
        fun setShareHashtag(hashtag: ShareHashtag?) = apply { this.hashtag = hashtag }
        fun build() = ShareLinkContent(contentUrl, hashtag)
    }
}
