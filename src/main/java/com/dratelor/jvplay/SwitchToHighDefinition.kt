/*
 * Switches to stream index 0: cancels any running play job and launches one that disconnects, then
 * reconnects live when mBegin is -1 and as a recording otherwise.
 */
package com.dratelor.jvplay

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 设置高清流
 */
internal fun HWPlayer.switchToHighDefinition(scope: CoroutineScope) {
    mPlayJob?.cancel()
    mPlayJob = null
    mStreamIndex = 0
    mPlayJob = scope.launch {
        try {
            Timber.i("HWPlayer highDefinition ")
            disConnect()
            if (mBegin == -1L) {
                connectLiveInner()
            } else {
                connectRecordInner()
            }
        } catch (e: CancellationException) {
            // Cancellation disconnects again and is not rethrown.
            disConnect()
        }
    }
}
