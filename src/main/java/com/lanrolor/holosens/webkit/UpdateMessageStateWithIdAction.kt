/*
 * Calls updateUnReadMessage with the topic and msgId. msgId is passed as text, while a non-numeric
 * topicId throws in toLong and is only logged.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.updateUnReadMessage
import timber.log.Timber

/** 将指定id的消息更新为已读消息 */
internal suspend fun updateMessageStateWithIdAction(
    activity: AppCompatActivity,
    topicId: String,
    msgId: String
) {
    try {
        MessageClient.updateUnReadMessage(topicId.toLong(), msgId)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
