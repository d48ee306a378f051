/*
 * Suspending callbacks report connection and playback states per play id, each answering with a
 * Boolean.
 */
package com.dratelor.jvplay

interface ConnectEvent {

    suspend fun onOpening(playId: Int): Boolean

    suspend fun onOpened(playId: Int): Boolean

    suspend fun onClose(playId: Int): Boolean

    suspend fun onBuffering(playId: Int): Boolean

    suspend fun onPlayRecordState(playId: Int, time: Long): Boolean
}
