/*
 * Marks a topic's messages read through MessageClient. A non-numeric topicId throws in toLong and
 * is only logged.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.MessageClient
import core.serve.client.updateUnReadMessage
import timber.log.Timber

/** 更新为已读消息 */
internal suspend fun updateMessageStateAction(activity: AppCompatActivity, topicId: String) {
    try {
        MessageClient.updateUnReadMessage(topicId.toLong())
    } catch (e: Exception) {
        Timber.e(e)
    }
}
