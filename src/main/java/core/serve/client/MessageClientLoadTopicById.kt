/*
 * Fetches a topic by id from the remote serve; any exception is logged and the call returns null.
 */
package core.serve.client

import core.serve.CoreServe

import timber.log.Timber

internal suspend inline fun MessageClient.loadTopicById(topicId: Long) = try {
    CoreServe.mClient.getServe().loadTopicById(topicId)
} catch (e: Exception) {
    Timber.e(e)
    null
}
