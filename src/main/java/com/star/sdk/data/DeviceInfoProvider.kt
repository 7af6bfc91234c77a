/*
 * Builds a DeviceMsgBean from the secure ANDROID_ID setting, the OS release string and the brand;
 * EventBean.init falls back to it when MConstant holds no device info.
 */
package com.star.sdk.data

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.star.sdk.data.bean.DeviceMsgBean

object DeviceInfoProvider {
    /** The device's id, OS version and brand. */
    @SuppressLint("HardwareIds")
    fun getDeviceInfo(context: Context) = DeviceMsgBean(
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
        Build.VERSION.RELEASE,
        Build.BRAND,
    )
}
