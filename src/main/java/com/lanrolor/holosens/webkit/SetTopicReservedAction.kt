/*
 * Sets or clears a topic's reserved flag; enable 1 sets it, and any other value clears it. The
 * callback gets true only when MessageClient returns a non-null reply.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.setTopicReserved
import timber.log.Timber

internal suspend fun setTopicReservedAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    enable: Int
) {
    try {
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicReserved(topicId.toLong(), enable == 1) != null
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
