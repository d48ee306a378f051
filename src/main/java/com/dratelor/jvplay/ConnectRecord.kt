/*
 * Starts playback of a recording from mBegin for the player's device, channel and stream. It
 * resets counters, reports CONNECTING, drops any earlier session and checks that a recording
 * exists. It then sends the bridge's live URL, as JSON, to the native player. The finally block
 * reports the resulting mPlayId on every exit.
 */
package com.dratelor.jvplay

import com.lanrolor.holosens.AppApplication
import core.common.JSON
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 播放录像
 */
internal suspend fun HWPlayer.connectRecord(
    scope: CoroutineScope
) {
    Timber.i("HWPlayer connectRecord ")
    try {
        mMute.set(true)
        bufferTime = 0
        recordTimes = 0
        currentState = HWPlayer.CONNECTING
        connectStateFlow.send(currentState)
        mLastTime = mBegin
        if (!HWUtils.init()) return
        disConnect()
        val deviceId = this.mDeviceId ?: return
        // A null check result shows a toast and returns before any native call.
        val record = HWUtils.checkRecordExits(deviceId, mChannelIndex, mStreamIndex, mBegin, { id, channel, stream ->
            liveUrlForRecord(id, channel, stream)
        }) ?: AppApplication.toast("没有录像或查询录像失败!").let { return }
        mJavaScriptBridge.getLiveUrl(
            deviceId,
            mChannelIndex,
            mStreamIndex
        )?.let { result ->
            if (scope.isActive) {
                val config = JSON.toJson(result)
                mPlayId = Jni.holosensPlayerPlayRecord(
                    config,
                    mChannelIndex,
                    mStreamIndex,
                    HWUtils.formatT8.format(mLastTime)
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Cancellation is an Exception too, so it also leaves mPlayId at -1, and goes on to the
        // caller.
        mPlayId = -1
        if (e is CancellationException) throw e
    } finally {
        // NonCancellable lets the state report run even after cancellation.
        withContext(NonCancellable) { updateConnectState(mPlayId) }
    }
}
