package com.star.sdk.data.bean

import java.util.UUID

/** One stored event: its JSON and the id of its database row. */
class DataReportBean(val data: String, val uid: String = UUID.randomUUID().toString())
