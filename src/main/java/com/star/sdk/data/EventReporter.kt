/*
 * Records analytics events, stores each one in a local database and sends it to a server, with a
 * batch upload of stored rows when the reporter is created and after a failed send. Construction
 * uploads any stored rows on a new thread and fetches per-event collection configs. Once the
 * configs load, each one is merged with the locally saved copy and kept in eventConfigs, and the
 * install, start and device-info events are reported. Every report passes through canReport, which
 * counts uses against the config and decides whether the event is kept. A response code of 20000
 * deletes the row by uid, and any other code arms a one-shot 60 s timer that re-runs the batch
 * upload.
 */
package com.star.sdk.data

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.star.sdk.data.bean.DataReportBean
import com.star.sdk.data.bean.DeviceMsgBean
import com.star.sdk.data.bean.EventBean
import com.star.sdk.data.bean.EventConfigBean
import com.star.sdk.data.bean.EventPropertiesBean
import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

class EventReporter(private val context: Context) {
    private val gson by lazy { Gson() }
    private val reportIntervalMs = 60_000L          // 上报失败后，延迟1min 再触发一次本地数据上报
    private var timer: Timer? = null                // 计时器
    /**
     * Set only when the loaded configs contain an enabled st_app_screen_touch entry; it stays null
     * otherwise, so callers must handle null.
     */
    var screenTouchTracker: EventCollector? = null
        private set
    private val startTimeMillis = System.currentTimeMillis()
    private val sdf by lazy { SimpleDateFormat("yyyyMMdd") }
    /**
     * Null until the config fetch answers, and while null canReport rejects every st_ event and
     * allows all others; after that it holds only configs whose server status was true.
     */
    private var eventConfigs: ArrayList<EventConfigBean>? = null
    var pageName: String? = null

    init {
        // Device info is set before any upload or config load starts in startReporting.
        MConstant.setDeviceInfo(DeviceInfoProvider.getDeviceInfo(context))
        startReporting()
    }

    private fun startUploadThread() {
        Thread {
            uploadLocalEvents()
        }.start()
    }

    // ========================= 本地队列上报 =========================
    private fun uploadLocalEvents() {
        // Loads every stored row; nothing is sent when the database is unavailable or empty, and
        // no retry is armed in that case.
        val dataList = EventDatabase.getInstance(context)?.loadAll()
        if (dataList.isNullOrEmpty()) return
        val rqString = gson.toJson(dataList)
        StarLogger.log("查询本地事件记录结果(size:${dataList.size})：$rqString")
        EventApi.uploadEvents(rqString) { code, msg ->
            StarLogger.log("收到多事件响应 code:$code----msg:$msg")
            // On success, each row's stored JSON is parsed back to read its event name, so
            // onReportResponse deletes that row and, for st_app_install, records the app version;
            // on failure, a single call with no uid only re-arms the retry timer.
            if (code == 20000) {
                dataList.forEach {
                    val bean = gson.fromJson(it.data, EventBean::class.java)
                    val eventName = bean.st_event_name
                    onReportResponse(code, it.uid, eventName)
                }
            } else {
                onReportResponse(code, null, null)
            }
        }
    }

    /**
     * 异步写入事件到本地存储
     */
    private fun saveEventAsync(dataReportBean: DataReportBean) {
        Thread {
            saveEvent(dataReportBean)
        }.start()
    }

    /**
     * 写入事件到本地存储
     */
    private fun saveEvent(dataReportBean: DataReportBean) {
        val row = EventDatabase.getInstance(context)?.insert(dataReportBean)
        StarLogger.log("数据保存结果返回：$row")
    }

    /**
     * 启动定时上报任务
     */
    private fun scheduleTimer() {
        // Cancelling first keeps at most one retry pending, so several failures in a row still
        // lead to one upload, 60 s after the last failure.
        cancelTimer()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    try {
                        // The timer thread only starts a new upload thread and returns, so the
                        // upload itself runs off the timer thread.
                        startUploadThread()
                    } catch (e: Exception) {
                        StarLogger.log("定时任务异常：$e")
                        e.printStackTrace()
                    }
                }
            }, reportIntervalMs)
        }
    }

    // ========================= 工具方法 =========================
    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun canReport(eventName: String): Boolean {
        // 如果 eventConfigs == null，说明配置未初始化，
        // 非 st_ 前缀的自定义事件 → 默认允许记录；（专用事件直接拦截）
        if (eventConfigs == null) return !eventName.startsWith("st_")
        // Only the first config with a matching event name is counted.
        val configBean = eventConfigs?.firstOrNull { it.event == eventName }
        if (configBean != null) {
            if (configBean.status == true) {
                // 满足采集条件，采集次数+1
                configBean.clickRnk = (configBean.clickRnk ?: 0L) + 1  // 单次采集限制 + 1
                configBean.totalClickRnk = (configBean.totalClickRnk ?: 0L) + 1 // 周期内 总次数 + 1
                val currentUtcTime = currentUtcTime()
                // 首次采集 默认开始时间
                if ((configBean.starDate ?: 0L) == 0L) {
                    configBean.starDate = currentUtcTime       // 本次采集开始日期（yyyyMMdd）
                }
                configBean.status = configBean.isCanCollect(currentUtcTime)  // 是否还能采集 且状态赋值。
                StarLogger.log(
                    "（$eventName）事件更新》》status:${configBean.status}>>" +
                            "clickRnk：${configBean.clickRnk}>>>totalClickRnk:${configBean.totalClickRnk}"
                )
                // 更新本地事件配置(已用次数、开始日期、状态)
                EventDatabase.getInstance(context)?.update(configBean)
                // 根据最终更新后的 status 决定是否继续上报该事件
                return configBean.status ?: true
            } else {
                // A config that is present with status false blocks the event whatever its prefix;
                // handleEventConfig sets this, as does an earlier call here once isCanCollect
                // returned false.
                return false
            }
        } else {
            // 配置中找不到这个事件，非 st_ 前缀的事件允许记录
            return !eventName.startsWith("st_")
        }
    }


    // 1.APP安装事件记录
    private fun reportAppInstall() {
        val appVersion = StarLogger.getAppVersion(context)
        val oldVersion = SharedPrefs.get(context, "st_app_install")
        // The stored version is written only after the install event uploads successfully, so the
        // install event is reported again on each config load until one upload succeeds, and once
        // more after every version change.
        if (appVersion != oldVersion) {
            val eventBean = EventBean(st_event_name = "st_app_install").init(context)
            report(eventBean)
        }
    }


    // 主流程
    private fun report(dataBean: EventBean) {
        val eventName = dataBean.st_event_name
        val isAllowReport = canReport(eventName)
        StarLogger.log("($eventName) 事件是否允许上报：$isAllowReport")
        if (isAllowReport) {
            val dataStr = gson.toJson(dataBean)
            StarLogger.log("事件-eventName：$eventName 准备上报 dataStr:$dataStr")
            // Saving before sending means a failed send leaves the row in the database for the
            // batch upload, while a successful one deletes it by this bean's uid.
            val dataReportBean = DataReportBean(dataStr)
            // 1.保存数据到本地
            saveEvent(dataReportBean)
            // 2.上报到服务器
            EventApi.send(dataReportBean) { code, msg ->
                onReportResponse(code, dataReportBean.uid, eventName)
            }
        }
    }

    // 当前时间 yyyyMMdd
    private fun currentUtcTime(): Long {
        val date = sdf.format(MConstant.getCurrentUtcTime())
        // Formatting as yyyyMMdd and reading the digits as a Long gives an eight-digit number
        // whose numeric order follows calendar order; this is the value starDate stores and
        // isCanCollect receives.
        return date.toLong() // yyyyMMdd
    }

    /**
     * 加载事件配置列表
     * 并筛选允许采集的事件类型(status==true)
     */
    private fun loadEventConfigs() {
        EventApi.fetchEventConfigs { bean -> // 尝试拉取后台配置
            eventConfigs = arrayListOf()
            EventApi.onEventConfigsLoaded { // 处理事件配置，并上报安装、启动和设备信息事件
                bean?.forEach { dbConfigBean -> // 根据采集配置 匹配触发机制
                    handleEventConfig(dbConfigBean)
                }
                // 1.安装 + 启动
                reportAppInstall()
                // 未传入在线时长，上报启动事件
                reportAppStart(null)
                // 2.设备信息
                reportDeviceInfo(null, null, null)
            }
        }
    }

    private fun startReporting() {
        startUploadThread() // 上报本地保存的事件
        loadEventConfigs() // 加载事件配置列表
    }

    // ========================= 事件配置解析 =========================
    private fun handleEventConfig(dbConfigBean: EventConfigBean) {
        val status = dbConfigBean.status
        // Disabled configs are never added to eventConfigs, so canReport then treats their event
        // as unknown: it is blocked for st_ names and allowed otherwise.
        if (status != true) return  // 后台状态关闭
        var configBean = dbConfigBean
        val eventName = dbConfigBean.event
        // The touch config gets its own collector and is still added to eventConfigs unchanged,
        // without any local database lookup.
        if (eventName == "st_app_screen_touch") {    // 【触摸】专用采集
            screenTouchTracker = EventCollector(context, dbConfigBean) // 构建触摸采集
        } else {
            // 配置预检：查询本地已保存的配置
            val configId = dbConfigBean.configId
            val localConfig = EventDatabase.getInstance(context)?.findConfig(configId)
            StarLogger.log("查询到的配置信息（$configId）：${gson.toJson(localConfig)}")
            // A config seen for the first time starts with no start date and zero counts, so the
            // first use in canReport sets the start date.
            if (localConfig == null) {
                dbConfigBean.starDate = null          // 初始化为null  方便第一次采集后就是开始时间
                dbConfigBean.clickRnk = 0       // 单次采集限制 ，从初始化开始的总次数 （每次采集都+1）
                dbConfigBean.totalClickRnk = 0  // 周期内 总次数 （每次采集都+1  不会因间隔达到需要重新 从0开始记录）
                // 创建配置信息 (干净配置)
                EventDatabase.getInstance(context)?.insertConfig(dbConfigBean)
            } else {
                // Only interval and collection_limit decide whether the server config matches the
                // saved one; if other fields differ, it still counts as the same config.
                val isSameConfig =
                    localConfig.interval == dbConfigBean.interval && localConfig.collection_limit == dbConfigBean.collection_limit
                if (isSameConfig) {
                    // 本地已达到上传最大限制，只能等下一次更新后才能采集
                    val configState = localConfig.isCanCollect(currentUtcTime())
                    // When the saved counters still allow collection, the saved bean replaces the
                    // server one in the list so its counts carry on; otherwise the server bean is
                    // listed with status false and canReport rejects the event.
                    if (configState) {
                        localConfig.status = true
                        // 同一个配置，本地状态可采集，以本地配置为主
                        configBean = localConfig
                    } else {
                        dbConfigBean.status = false
                    }
                } else { // 配置不一致  更新本地配置
                    dbConfigBean.starDate = null      // 【配置更新后，总次数不重置，只重置单次】
                    dbConfigBean.clickRnk = 0   // 单次采集限制 ，从初始化开始的总次数 （每次采集都+1）
                    dbConfigBean.totalClickRnk = localConfig.totalClickRnk // 周期内 [总次数 (每次采集都+1  不会因间隔达到需要重新 从0开始记录】
                    EventDatabase.getInstance(context)?.update(dbConfigBean)
                }
            }
        }
        // 添加事件类型配置到列表
        eventConfigs?.add(configBean)
    }

    // ========================= 上报回调处理 =========================
    private fun onReportResponse(code: Int?, uid: String? = null, eventName: String? = null) {
        StarLogger.log("收到事件响应-eventName:$eventName--code:$code")
        if (code == 20000) {
            // The row with that uid is removed only on code 20000; any other code, including null,
            // leaves stored rows in place for the delayed batch upload.
            EventDatabase.getInstance(context)?.delete(uid)
            // 请求数据上报成功后，再记录安装事件到本地
            if (eventName == "st_app_install") {
                val appVersion = StarLogger.getAppVersion(context)
                SharedPrefs.put(context, "st_app_install", appVersion)
            }
        } else {
            scheduleTimer() // 上报失败则延时重新上报本地数据
        }
    }

    // 设备信息
    fun reportDeviceInfo(deviceId: String? = null, osVer: String? = null, brand: String? = null) {
        val deviceMsgBean =
            DeviceMsgBean(deviceId = deviceId, osVer = osVer, brand = brand).initInfo(context)
        report(deviceMsgBean)
    }

    // 崩溃事件记录
    fun reportCrash(e: String?) {
        val eventBean = EventPropertiesBean(st_event_name = "st_app_crash", e = e).initData(context)
        report(eventBean)
    }

    // 退出APP 结束事件
    fun reportAppEnd() {
        // 上报退出事件前 清除定时任务。
        cancelTimer()
        val endTime = System.currentTimeMillis()
        // Whole seconds since this reporter was constructed, truncated; for example, 125,400 ms
        // gives 125.
        val onlineTime = (endTime - startTimeMillis) / 1000
        StarLogger.log("退出APP--onlineTime：$onlineTime")
        val eventBean =
            EventPropertiesBean(st_event_name = "st_app_end", onlineTime = onlineTime).initData(
                context
            )
        report(eventBean)
    }

    // 启动事件或页面事件
    fun reportAppStart(onlineTime: Long? = null) {
        // date is true only when a duration is passed; loadEventConfigs passes null, so the launch
        // event goes out with date false.
        val date = onlineTime != null // 是否传入了在线时长
        val eventBean = EventPropertiesBean(
            st_event_name = "st_app_start",
            date = date,
            page_name = pageName,
            onlineTime = onlineTime
        )
        // pageName is cleared after a single report, so a page name is attached to one start event
        // only.
        report(eventBean.initData(context))
        // 清除页面信息
        pageName = null
    }

    // 自定义事件
    fun reportCustomEvent(eventName: String, eventValue: String?) {
        StarLogger.log("自定义事件 eventName：$eventName\neventValue:$eventValue")
        // Empty names are dropped, and names starting with st_ are refused so callers cannot send
        // reserved events.
        if (TextUtils.isEmpty(eventName)) return
        if (eventName.startsWith("st_")) return // 排除 st_开头的事件
        try {
            // Only a value starting with { is parsed into a JsonObject; anything else, including
            // null or empty, is sent as the raw string, so {"a":1} becomes an object while abc
            // stays text.
            val valueJson = if (TextUtils.isEmpty(eventValue) || eventValue?.startsWith("{") != true) {
                eventValue
            } else {
                gson.fromJson(eventValue, JsonObject::class.java)
            }
            val eventBean = EventBean(st_event_name = eventName, st_event_value = valueJson).init(context)
            report(eventBean)
        } catch (e: Exception) {
            // Malformed JSON that starts with { throws in fromJson and ends up here, so that event
            // is logged and not reported.
            StarLogger.log("(上报异常)自定义事件 eventName：$eventName\neventValue:$eventValue\nerror:${e.message}")
        }
    }
}
