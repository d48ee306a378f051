/*
 * Passes a topic id, maxId and size to queryMessageListAsc and sends its result to the callback as
 * JSON.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.queryMessageListAsc
import timber.log.Timber

suspend fun queryMessageListAscAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    maxId: String,
    size: Int
) = try {
    // A null result is passed on as null; a non-numeric id throws and is caught below.
    bridge.evaluateCallBackObj(
        callBack,
        MessageClient.queryMessageListAsc(topicId.toLong(), maxId.toLong(), size)?.let { JSON.toJson(it) }
    )
} catch (e: Exception) {
    Timber.e(e)
}
