/*
 * Sets a topic's fix-top flag and tells the page's callback whether it worked.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.setTopicFixTop
import timber.log.Timber

class SetTopicFixTopAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val callBack: String,
    private val topicId: String,
    private val enable: Int
) {
    suspend fun evaluate() {
        try {
            // Only enable == 1 turns it on. A non-numeric topicId throws, and the callback is
            // skipped.
            val success = MessageClient.setTopicFixTop(topicId.toLong(), enable == 1)
            // True only means the reply was non-null.
            bridge.evaluateCallBackObj(callBack, success != null)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
