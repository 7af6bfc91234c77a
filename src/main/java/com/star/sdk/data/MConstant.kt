package com.star.sdk.data

import com.star.sdk.data.bean.DeviceMsgBean
import com.star.union.network.Constants

/** SDK-wide settings and state. */
object MConstant {
    /** Base URL of the SDK's server, ending with "/". */
    @JvmStatic
    var baseUrl: String = Constants.GOOGLE_SERVER

    private var deviceInfo: DeviceMsgBean? = null

    fun setDeviceInfo(info: DeviceMsgBean) {
        deviceInfo = info
    }

    fun getDeviceInfo(): DeviceMsgBean? = deviceInfo

    fun getCurrentUtcTime(): Long = System.currentTimeMillis()
}
