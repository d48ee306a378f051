/*
 * Turns a topic's notifications on or off; enable 1 means on, and any other value, e.g. 0 or 2,
 * means off. The callback gets true only for a non-null reply.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.setTopicNotify
import timber.log.Timber

internal suspend fun setTopicNotifyAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    enable: Int
) {
    try {
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicNotify(topicId.toLong(), enable == 1) != null
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
