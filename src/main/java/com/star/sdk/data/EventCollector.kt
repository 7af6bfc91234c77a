package com.star.sdk.data

import android.content.Context
import com.star.sdk.data.bean.EventConfigBean

/** The screen-touch tracker built for the st_app_screen_touch config. */
class EventCollector(val context: Context, val config: EventConfigBean)
