/*
 * Receives player events through OnEvent and passes them to listener lists kept in the companion
 * object, so all JniEvent instances share them. The event type picks one of three handlers. Each
 * handler launches a coroutine in this scope and walks a shared list in order, stopping at the
 * first listener whose callback returns true. Record-query handlers in recordEvents are removed
 * once they consume a result, while connection listeners in connectEvents are never removed here.
 * Listeners must be in the lists before the matching event arrives, or the event is dropped.
 */
package com.dratelor.jvplay

import com.google.gson.reflect.TypeToken
import com.dratelor.jvplay.vo.HWRecordStep
import com.dratelor.jvplay.vo.HWResponse
import com.lanrolor.holosens.SINGLE_IO
import com.lanrolor.holosens.SINGLE_IO_LOWER
import core.common.JSON
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 *  hw-jni-event
 */
class JniEvent(override val coroutineContext: CoroutineContext) : CoroutineScope {

    companion object {
        /**
         * Query handlers stay here until one consumes a result, which then removes it, or until
         * its query is cancelled.
         */
        val recordEvents = ArrayList<QueryRecordEvent>()
        /**
         * Connection listeners that receive the opening, close, buffering, opened and
         * playback-time callbacks; the first one that returns true stops delivery to the rest.
         */
        val connectEvents = ArrayList<ConnectEvent>()
    }

    /**
     * Logs the thread id and both list sizes, then routes the event by event_type. Types other
     * than 0, 2 and 3 are ignored, and any exception thrown while routing is printed and does not
     * reach the caller.
     */
    fun OnEvent(
            player_id: Int,
            event_type: Int,
            event_state: Int,
            json_data: String?
    ) {

        // Both branches log the same fields and differ only in the prefix; json_data itself is
        // never written to the log.
        if (json_data.isNullOrBlank()) {
            Timber.i("JniEvent->${Thread.currentThread().id} player_id= $player_id event_type= $event_type recordEvents-> ${recordEvents.size} connectEvents-> ${connectEvents.size} ")
        } else {
            Timber.i("JniEvent->${Thread.currentThread().id} json_data -> player_id= $player_id event_type= $event_type recordEvents-> ${recordEvents.size} connectEvents-> ${connectEvents.size}")
        }
        try {
            // Types 2 and 3 pass json_data on, while type 0 passes only event_state, since that
            // path needs no payload.
            when (event_type) {
                2 -> {
                    // 查询录像详情回调
                    onQueryRecordEvent(player_id, json_data)
                }
                3 -> {
                    // 视频播放回调
                    onRecordEvent(player_id, json_data)
                }

                0 -> {
                    // 视频状态回调
                    onConnectEvent(player_id, event_state)
                }

                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     *  查询录像详情
     */
    private fun onQueryRecordEvent(player_id: Int, json_data: String?) {
        // Delivery happens later inside a coroutine, so OnEvent returns before any handler sees
        // the result.
        launch(Dispatchers.SINGLE_IO_LOWER) {
            try {
                recordEvents.run {
                    // An explicit iterator lets the consuming handler be removed with
                    // iterator.remove() during the walk; removing through the list itself inside
                    // the loop would throw ConcurrentModificationException.
                    val iterator = iterator()
                    while (iterator.hasNext()) {
                        val queryRecordEvent = iterator.next()
                        // a handler that consumed the result is removed
                        if (queryRecordEvent.onEvent(player_id, json_data)) {
                            iterator.remove()
                            // Only the first handler that accepts the result is notified and
                            // removed. With handlers A, B and C, where A returns false and B
                            // returns true, A and B are called, B is removed and C is skipped.
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     *  去打开播放器之后的回调处理
     */
    private fun onConnectEvent(player_id: Int, event_state: Int) {
        Timber.e("onConnectEvent -> player_id= $player_id event_state= $event_state ")
        // States 0x00 and 0x01 call onOpening; 0x02, 0x03, 0x04 and 0x06 call onClose; 0x05 calls
        // onBuffering; 0x07 calls onOpened. Any other state is only logged. Every branch uses the
        // same first-true-wins loop and leaves all listeners in the list.
        when (event_state) {

            0x00, 0x01 -> {
                launch(Dispatchers.SINGLE_IO) {
                    // If a listener throws, the walk ends for this event and later listeners are
                    // not called.
                    try {
                        connectEvents.run {
                            val iterator = iterator()
                            while (iterator.hasNext()) {
                                val onConnectEvent = iterator.next()
                                if (onConnectEvent.onOpening(player_id)) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }

            0x02, 0x03, 0x04,0x06-> {
                launch(Dispatchers.SINGLE_IO) {
                    try {
                        connectEvents.run {
                            val iterator = iterator()
                            while (iterator.hasNext()) {
                                val onConnectEvent = iterator.next()
                                if (onConnectEvent.onClose(player_id)) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }

            0x05 -> {
                launch(Dispatchers.SINGLE_IO) {
                    try {
                        connectEvents.run {
                            val iterator = iterator()
                            while (iterator.hasNext()) {
                                val onConnectEvent = iterator.next()
                                if (onConnectEvent.onBuffering(player_id)) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }
            0x07 -> {
                launch(Dispatchers.SINGLE_IO) {
                    try {
                        connectEvents.run {
                            val iterator = iterator()
                            while (iterator.hasNext()) {
                                val onConnectEvent = iterator.next()
                                if (onConnectEvent.onOpened(player_id)) {
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }

        }
    }

    /**
     * Parses json_data into HWResponse<HWRecordStep>, reads result.time_pos, parses it with
     * HWUtils.formatT8 and passes the parsed value's time to onPlayRecordState. A null json_data,
     * a missing result or an empty time_pos ends without calling any listener.
     */
    private fun onRecordEvent(player_id: Int, json_data: String?) {
        launch(Dispatchers.SINGLE_IO) {
            try {
                json_data?.let {
                    // The anonymous TypeToken subclass keeps the nested HWRecordStep type at
                    // runtime, so the generic response type survives erasure during
                    // deserialization.
                    val hwResponse: HWResponse<HWRecordStep>? = JSON.fromJson<HWResponse<HWRecordStep>>(
                            it,
                            object : TypeToken<HWResponse<HWRecordStep>>() {}.type
                    )
                    val result = hwResponse?.result

                    result?.time_pos?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        // A null parse result skips delivery, and a parse exception is caught and
                        // printed below, so a malformed time_pos never reaches listeners.
                        HWUtils.formatT8.parse(it)?.let {
                            connectEvents.run {
                                val iterator = iterator()
                                while (iterator.hasNext()) {
                                    val onConnectEvent = iterator.next()
                                    if (onConnectEvent.onPlayRecordState(player_id, it.time)) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
