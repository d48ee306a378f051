/*
 * Removes users from a topic for the page. users arrives as a JSON array of strings, is parsed to
 * a list, and the server's reply goes unchanged to the callback.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.kickOutTopic
import timber.log.Timber

class KickOutTopicAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val callBack: String,
    private val topicId: String,
    private val users: String
) {
    suspend fun run() {
        try {
            // The id and the JSON are both parsed before the request. If either fails, for example
            // topicId "12a", the catch logs it and no callback runs.
            bridge.evaluateCallBackObj(
                callBack,
                MessageClient.kickOutTopic(
                    topicId.toLong(),
                    JSON.fromJson(users, object : TypeToken<List<String>>() {}.type)
                )
            )
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
