/*
 * Renames a topic through MessageClient; the callback gets true for a non-null reply and false for
 * null.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.setTopicName
import timber.log.Timber

internal suspend fun setTopicNameAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    name: String
) {
    try {
        // A bad id or a thrown error sends no callback at all.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicName(topicId.toLong(), name) != null
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
