/*
 * Loads a topic's messages for the given minId and size and sends them to the callback as JSON.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.queryMessageList
import timber.log.Timber

suspend fun queryMessageListAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    minId: String,
    size: Int
) = try {
    // Non-numeric ids throw while being parsed, so only a log entry results and no callback runs.
    bridge.evaluateCallBackObj(
        callBack,
        MessageClient.queryMessageList(topicId.toLong(), minId.toLong(), size)?.let { JSON.toJson(it) }
    )
} catch (e: Exception) {
    Timber.e(e)
}
