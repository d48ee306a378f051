/*
 * Searches a topic's chat history by keyword and sends the result to the callback as JSON.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.queryChatHistory
import timber.log.Timber

suspend fun queryChatHistoryAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    keyword: String
) = try {
    // A non-numeric topicId throws before any callback runs; a null result is passed on as null.
    bridge.evaluateCallBackObj(
        callBack,
        MessageClient.queryChatHistory(topicId.toLong(), keyword)?.let { JSON.toJson(it) }
    )
} catch (e: Exception) {
    Timber.e(e)
}
