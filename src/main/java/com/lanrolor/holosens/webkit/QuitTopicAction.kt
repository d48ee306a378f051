/*
 * Leaves a topic through MessageClient and hands the reply, as returned, to the callback; a bad id
 * or a failed call is only logged.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.quitTopic
import timber.log.Timber

suspend fun quitTopicAction(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String, topicId: String) {
    try {
        bridge.evaluateCallBackObj(callBack, MessageClient.quitTopic(topicId.toLong()))
    } catch (e: Exception) {
        Timber.e(e)
    }
}
