/*
 * Reconnects record playback from the new begin and keeps the device and channel.
 */
package com.dratelor.jvplay

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

internal suspend fun HWPlayer.playRecordSeekInner(begin: Long) {
    try {
        disConnect()
        if (mPlayId < 0) {
            mBegin = begin
            mBeginDayTime = -1L
            // End is one day after currentDayTime, that is currentDayTime + 86,400,000 ms.
            mEnd = currentDayTime + TimeUnit.MILLISECONDS.convert(1L, TimeUnit.DAYS)
            mLastTime = mBegin
            connectRecordInner()
        }
    } catch (e: CancellationException) {
        disConnect()
        connectStateFlow.send(currentState)
    }
}
