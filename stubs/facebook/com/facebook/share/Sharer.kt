// Stand-in for the Facebook share SDK's Sharer: the result that a successful share hands back.
package com.facebook.share

interface Sharer {
    data class Result(val postId: String?)
}
