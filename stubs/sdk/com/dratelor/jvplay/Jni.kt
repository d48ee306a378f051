// Stand-in for the native video player library behind com.dratelor.jvplay.Jni (device and renderer): sessions with ids, events through the registered JniEvent, plain snapshots, no drawing.
package com.dratelor.jvplay

import android.graphics.Bitmap
import android.graphics.Color
import android.view.Surface
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

object Jni {
    private const val OPENING = 0x01
    private const val CLOSED = 0x02
    private const val OPENED = 0x07

    private var event: JniEvent? = null
    private val ids = AtomicInteger()
    /** Open sessions: id to the job that reports its opening, then a record's play position. */
    private val sessions = ConcurrentHashMap<Int, Future<*>>()
    private val worker = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "jni-player").apply { isDaemon = true }
    }

    private fun t8() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS+08:00", Locale.CHINA)

    private fun parseTime(text: String): Long = t8().parse(text)!!.time

    private fun report(id: Int, type: Int, state: Int, json: String?) {
        event?.OnEvent(id, type, state, json)
    }

    fun holosensPlayerInit(event: JniEvent): Int {
        this.event = event
        return 0
    }

    /** Live: opens the stream at url. */
    fun holosensPlayerConnect(url: String, channel: Int, stream: Int): Int = open(-1L)

    /** Record: plays from time on, reporting the play position each second. */
    fun holosensPlayerPlayRecord(config: String, channel: Int, stream: Int, time: String): Int =
        open(parseTime(time))

    private fun open(begin: Long): Int {
        val id = ids.incrementAndGet()
        worker.execute { report(id, 0, OPENING, null) }
        sessions[id] = worker.schedule({ if (sessions.containsKey(id)) report(id, 0, OPENED, null) }, 100, TimeUnit.MILLISECONDS)
        if (begin >= 0) {
            var pos = begin
            sessions[id] = worker.scheduleAtFixedRate({
                val step = JSONObject().put("time_pos", t8().format(pos))
                report(id, 3, 0, JSONObject().put("result", step).toString())
                pos += 1000
            }, 200, 1000, TimeUnit.MILLISECONDS)
        }
        return id
    }

    fun holosensPlayerDisconnect(playId: Int): Int {
        if (!sessions.containsKey(playId)) return -1
        sessions.remove(playId)?.cancel(false)
        worker.execute { report(playId, 0, CLOSED, null) }
        return 0
    }

    fun holosensPlayerMute(playId: Int, sound: Int): Int = if (sessions.containsKey(playId)) 0 else -1

    /** Draws nothing. */
    fun holosensPlayerShow(playId: Int, surface: Surface, x: Int, y: Int, width: Int, height: Int): Int =
        if (sessions.containsKey(playId)) 0 else -1

    /** Writes a plain grey JPEG frame to path. */
    fun holosensPlayerSnapshot(playId: Int, type: Int, path: String): Int {
        if (!sessions.containsKey(playId)) return -1
        val frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.GRAY)
        File(path).outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        frame.recycle()
        return 0
    }

    /** The device records all the time: one record spans the asked time. */
    fun holosensPlayerQueryRecords(p2pInfo: String, channel: Int, stream: Int, begin: String, end: String): Int {
        val id = ids.incrementAndGet()
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val record = JSONObject().put("begin_time", day.format(parseTime(begin)))
            .put("end_time", day.format(parseTime(end))).put("file_name", "record_$channel")
            .put("file_size", 0).put("type", "normal")
        val result = JSONObject().put("records", JSONArray().put(record))
        worker.execute { report(id, 2, 0, JSONObject().put("result", result).toString()) }
        return id
    }
}
