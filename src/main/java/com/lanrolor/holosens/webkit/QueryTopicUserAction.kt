/*
 * Fetches a topic's member dictionary and passes it unchanged to the callback; a topicId that is
 * not a decimal long is only logged.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

suspend fun queryTopicUserAction(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String, topicId: String) {
    try {
        bridge.evaluateCallBackObj(callBack, MessageClient.getTopicUserDict(topicId.toLong()))
    } catch (e: Exception) {
        Timber.e(e)
    }
}
