package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import timber.log.Timber

internal suspend fun setTopicNameTryCatch(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    topicId: String,
    name: String
) {
    try {
        // Sends the server's answer (false when the call failed); a non-numeric topicId throws in
        // toLong, so no callback is sent.
        bridge.evaluateCallBackObj(
            callBack,
            MessageClient.setTopicName(topicId.toLong(), name) == true
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
