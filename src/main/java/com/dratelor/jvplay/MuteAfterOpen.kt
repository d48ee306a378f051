/*
 * Waits three seconds, then calls native mute with 0 if mMute is set, else 1, and only when
 * mPlayId is positive.
 */
package com.dratelor.jvplay

import kotlinx.coroutines.delay

/**
 * 延迟来处理静音
 */
internal suspend fun HWPlayer.muteAfterOpen() {
    delay(3000L)
    if (mMute.get()) {
        if (mPlayId > 0) {
            Jni.holosensPlayerMute(mPlayId, 0)
        }
    } else {
        if (mPlayId > 0) {
            Jni.holosensPlayerMute(mPlayId, 1)
        }
    }
}
