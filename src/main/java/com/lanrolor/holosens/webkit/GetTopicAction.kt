/*
 * Looks up one topic by id through MessageClient and sends it to the page's callback as JSON, or
 * null when no topic comes back.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

class GetTopicAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val callBack: String,
    private val topicId: String
) {
    suspend fun run() {
        try {
            // topicId must be a decimal long; text such as "12a" throws before the request, and
            // the catch only logs it.
            bridge.evaluateCallBackObj(
                callBack,
                MessageClient.getTopic(
                    topicId.toLong(),

                    )?.let { JSON.toJson(it) }
            )

        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
