/*
 * Serializes the message client's topic list to JSON for a JavaScript callback, logging any
 * exception instead of throwing it.
 */
package com.lanrolor.holosens.webkit

import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

/** 获取消息列表数据 */
suspend fun JavaScriptBridge.getMessageListDataAction(callBack: String) {
    try {
        // A null topic list reaches the callback as null rather than as serialized JSON.
        evaluateCallBackObj(callBack, MessageClient.getMessageTopics()?.let { JSON.toJson(it) })
    } catch (e: Exception) {
        Timber.e(e)
    }
}
