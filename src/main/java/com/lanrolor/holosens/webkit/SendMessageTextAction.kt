/*
 * Sends content as text to a topic through MessageClient, then hands the reply to the page's
 * callback as JSON, or as null when no reply came back.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.sendWebSocketText
import timber.log.Timber

class SendMessageTextAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val callBack: String,
    private val topicId: String,
    private val content: String
) {
    suspend fun evaluate() {
        try {
            // A non-numeric topicId throws here, so no callback runs.
            val message = MessageClient.sendWebSocketText(topicId.toLong(), content)?.let { JSON.toJson(it) }
            bridge.evaluateCallBackObj(callBack, message)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
