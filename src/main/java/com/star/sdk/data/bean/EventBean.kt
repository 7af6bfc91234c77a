/*
 * EventBean.init stamps the time and app version and fills device fields from MConstant's stored
 * device info, or from DeviceInfoProvider when none is stored. The two subclasses add their own
 * fields and expose init as initData and initInfo, returning the same bean.
 */
package com.star.sdk.data.bean

import android.content.Context
import com.star.sdk.data.DeviceInfoProvider
import com.star.sdk.data.MConstant
import com.star.sdk.data.StarLogger

/** An event as it is sent: its name and value, and what every event carries. */
open class EventBean(val st_event_name: String, val st_event_value: Any? = null) {
    var st_time: Long? = null
    var st_app_version: String? = null
    var deviceId: String? = null
    var osVer: String? = null
    var brand: String? = null

    /** Fills the time, the app version and any device field not given. */
    fun init(context: Context): EventBean {
        st_time = MConstant.getCurrentUtcTime()
        st_app_version = StarLogger.getAppVersion(context)
        val device = MConstant.getDeviceInfo() ?: DeviceInfoProvider.getDeviceInfo(context)
        // ?: keeps any value already set, such as DeviceMsgBean's constructor values, so only null
        // fields take the device's.
        deviceId = deviceId ?: device.deviceId
        osVer = osVer ?: device.osVer
        brand = brand ?: device.brand
        return this
    }
}

class EventPropertiesBean(
    st_event_name: String,
    val e: String? = null,
    val onlineTime: Long? = null,
    val date: Boolean? = null,
    val page_name: String? = null,
) : EventBean(st_event_name) {
    fun initData(context: Context) = apply { init(context) }
}

class DeviceMsgBean(deviceId: String? = null, osVer: String? = null, brand: String? = null) :
    EventBean("st_device_info") {
    init {
        this.deviceId = deviceId
        this.osVer = osVer
        this.brand = brand
    }

    fun initInfo(context: Context) = apply { init(context) }
}
