/*
 * Keeps two SQLite tables keyed by text: events holds each event's JSON under its uid until delete
 * removes it, and configs holds each EventConfigBean as Gson JSON under its configId, rewritten
 * whole by update when its counters change. getInstance shares one helper per application context,
 * so its callers use the same connection.
 */
package com.star.sdk.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.Gson
import com.star.sdk.data.bean.DataReportBean
import com.star.sdk.data.bean.EventConfigBean

/** Events not yet accepted by the server, and the event configs with their counters. */
class EventDatabase private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "star_events.db", null, 1) {
    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (uid TEXT PRIMARY KEY, data TEXT NOT NULL)")
        db.execSQL("CREATE TABLE configs (configId TEXT PRIMARY KEY, data TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * SQLiteDatabase.insert returns -1 and keeps the old row when the uid already exists.
     */
    fun insert(bean: DataReportBean): Long = writableDatabase.insert("events", null,
        ContentValues().apply { put("uid", bean.uid); put("data", bean.data) })

    /**
     * Column 0 is uid and column 1 is data, swapped here to match DataReportBean's (data, uid)
     * order.
     */
    fun loadAll(): List<DataReportBean> =
        readableDatabase.rawQuery("SELECT uid, data FROM events", null).use { c ->
            List(c.count) { c.moveToPosition(it); DataReportBean(c.getString(1), c.getString(0)) }
        }

    /** Deletes the row of uid; a null uid deletes nothing. */
    fun delete(uid: String?): Int = if (uid == null) 0 else writableDatabase.delete("events", "uid = ?", arrayOf(uid))

    fun insertConfig(bean: EventConfigBean): Long = writableDatabase.insert("configs", null,
        ContentValues().apply { put("configId", bean.configId); put("data", gson.toJson(bean)) })

    /**
     * A null id is looked up as an empty string; no matching row gives null.
     */
    fun findConfig(configId: String?): EventConfigBean? =
        readableDatabase.rawQuery("SELECT data FROM configs WHERE configId = ?", arrayOf(configId ?: "")).use {
            if (it.moveToFirst()) gson.fromJson(it.getString(0), EventConfigBean::class.java) else null
        }

    /**
     * Replaces the stored JSON whole; returns 0 when no row has this configId, and then nothing is
     * saved.
     */
    fun update(bean: EventConfigBean): Int = writableDatabase.update("configs",
        ContentValues().apply { put("data", gson.toJson(bean)) }, "configId = ?", arrayOf(bean.configId ?: ""))

    companion object {
        private var instance: EventDatabase? = null

        /** The one instance for this application. */
        @Synchronized
        fun getInstance(context: Context): EventDatabase? {
            val app = context.applicationContext
            // A different application context object, such as a fresh test application, gets a new
            // helper in place of the old one.
            if (instance?.appContext !== app) instance = EventDatabase(app)
            return instance
        }
    }
}
