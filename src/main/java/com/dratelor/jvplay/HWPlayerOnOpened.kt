/*
 * Handles the player's open callback. When playId matches the current session, it resets counters,
 * attaches the surface, publishes CONNECTED and runs openedTask on IO; otherwise it returns false.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

internal suspend fun HWPlayer.onOpened(playId: Int, scope: CoroutineScope): Boolean {
    Timber.i("HWPlayer onOpened $playId")
    // A playId from an earlier session is ignored.
    if (mPlayId == playId) {
        bufferTime = 0
        recordTimes = 0
        isConnected = true
        mSurfaceView.holder?.let {
            val bounds = it.surfaceFrame
            updateSurface(it.surface, bounds.width(), bounds.height())
            unMute()
        }
        currentState = HWPlayer.CONNECTED
        connectStateFlow.send(currentState)
        scope.launch(Dispatchers.IO) {
            openedTask(this@onOpened)
        }
        return true
    }
    return false
}
