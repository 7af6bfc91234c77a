package com.star.sdk.data.bean

import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The server's collection rule for one event, with the local counters: collection_limit reports
 * per period of interval days from starDate (yyyyMMdd).
 */
class EventConfigBean(
    var configId: String? = null,
    var event: String? = null,
    var status: Boolean? = null,
    var interval: Int? = null,
    var collection_limit: Long? = null,
    var clickRnk: Long? = null,
    var totalClickRnk: Long? = null,
    var starDate: Long? = null,
) {
    /** Starts a new period once the current one has passed; true while clickRnk is within the limit. */
    fun isCanCollect(today: Long): Boolean {
        val start = starDate ?: 0L
        if (start != 0L && (interval ?: 0) > 0 && days(start, today) >= interval!!) {
            starDate = today
            clickRnk = 0
        }
        return (clickRnk ?: 0L) <= (collection_limit ?: Long.MAX_VALUE)
    }

    private fun days(from: Long, to: Long): Long {
        val format = SimpleDateFormat("yyyyMMdd").apply { timeZone = TimeZone.getTimeZone("UTC") }
        return (format.parse(to.toString())!!.time - format.parse(from.toString())!!.time) / 86_400_000L
    }
}
