/*
 * Starts record playback from begin to end by cancelling the current play job and launching
 * playRecordInner on Main.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 根据设备号连接回放
 */
internal suspend fun HWPlayer.playRecord(
    begin: Long,
    stream: Int,
    deviceId: String,
    channel: Int,
    end: Long,
    scope: CoroutineScope
) {
    playStatus = 1
    // The playback clock starts at the requested begin rather than now.
    playTime.emit(begin)
    mPlayJob?.cancel()
    mPlayJob = null
    mStreamIndex = stream
    streamState.postValue(mStreamIndex)
    mPlayJob = scope.launch(Dispatchers.Main) { playRecordInner(deviceId, channel, begin, end) }
}
