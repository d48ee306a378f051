/*
 * Sends text to a topic through the remote serve; any exception is logged and the call returns
 * null.
 */
package core.serve.client

import core.serve.CoreServe

import timber.log.Timber

internal suspend inline fun MessageClient.sendWebSocketText(topicId: Long, content: String) = try {
    CoreServe.mClient.getServe().sendWebSocketText(topicId, content)
} catch (e: Exception) {
    Timber.e(e)
    null
}
