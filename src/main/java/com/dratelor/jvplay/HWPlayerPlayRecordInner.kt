/*
 * Always disconnects, then stores the record range and connects. On cancellation it disconnects
 * and republishes the state.
 */
package com.dratelor.jvplay

import java.util.concurrent.CancellationException

internal suspend fun HWPlayer.playRecordInner(
    deviceId: String,
    channel: Int,
    begin: Long,
    end: Long
) {
    try {
        disConnect()
        // mPlayId below zero means no session is open; otherwise the range is left unchanged.
        if (mPlayId < 0) {
            mDeviceId = deviceId
            mChannelIndex = channel
            mBegin = begin
            mBeginDayTime = -1L
            mEnd = end
            mLastTime = mBegin
            connectRecordInner()
        }
    } catch (e: CancellationException) {
        disConnect()
        connectStateFlow.send(currentState)
    }
}
