/*
 * Creates a message topic for users sent from JavaScript and returns the result as JSON to the
 * named callback.
 */
package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import timber.log.Timber

suspend fun JavaScriptBridge.createTopicCallBack(callBack: String, users: String) {
    try {
        evaluateCallBackObj(
            callBack,
            MessageClient.createTopic(
                JSON.fromJson(
                    users,
                    object : TypeToken<List<String>>() {}.type
                )
            )?.let { JSON.toJson(it) }
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
