/*
 * Serializes the message client's reserved topic list to JSON for a JavaScript callback, and logs
 * any exception instead of throwing it.
 */
package com.lanrolor.holosens.webkit

import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

/** 消息服务保留的topic列表 */
suspend fun JavaScriptBridge.getReservedTopicAction(callBack: String) {
    try {
        evaluateCallBackObj(callBack, MessageClient.getReservedTopic(false)?.let { JSON.toJson(it) })
    } catch (e: Exception) {
        Timber.e(e)
    }
}
