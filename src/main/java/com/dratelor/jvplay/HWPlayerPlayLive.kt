/*
 * Starts live playback by cancelling the current play job and launching playLiveInner on Main as
 * its replacement.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 根据设备号连接直播
 */
internal suspend fun HWPlayer.playLive(
    stream: Int,
    deviceId: String,
    channel: Int,
    scope: CoroutineScope
) {
    // 0 marks live playback; playRecord sets 1.
    playStatus = 0
    playTime.emit(System.currentTimeMillis())
    mPlayJob?.cancel()
    mPlayJob = null
    mStreamIndex = stream
    streamState.postValue(mStreamIndex)
    mPlayJob = scope.launch(Dispatchers.Main) {
        playLiveInner(deviceId, channel)
    }
}
