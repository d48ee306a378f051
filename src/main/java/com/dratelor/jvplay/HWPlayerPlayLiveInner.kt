/*
 * Connects live video for a device and channel, and keeps the open session when nothing has
 * changed.
 */
package com.dratelor.jvplay

import java.util.concurrent.CancellationException

internal suspend fun HWPlayer.playLiveInner(deviceId: String, channel: Int) {
    try {
        // A different device or channel, or a set record begin (mBegin not -1), disconnects first.
        if (deviceId != mDeviceId || channel != mChannelIndex || mBegin != -1L) {
            mBegin = -1L
            mBeginDayTime = -1L
            disConnect()
        }
        mDeviceId = deviceId
        mChannelIndex = channel
        if (mPlayId < 0) {
            connectLiveInner()
        }
    } catch (e: CancellationException) {
        disConnect()
        connectStateFlow.send(currentState)
    }
}
