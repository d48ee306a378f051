/*
 * Seeks record playback to a new begin time by replacing the play job with playRecordSeekInner on
 * Main.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设置回放时间
 */
internal suspend fun HWPlayer.playRecordSeek(begin: Long, scope: CoroutineScope) {
    // An unchanged or non-positive begin is ignored; without a device the job is still cancelled.
    if (mBegin != begin && begin > 0) {
        mPlayJob?.cancel()
        mPlayJob = null
        if (null == mDeviceId) {
            return
        }
        streamState.postValue(mStreamIndex)
        mPlayJob = scope.launch(Dispatchers.Main) { this@playRecordSeek.playRecordSeekInner(begin) }
    }
}
