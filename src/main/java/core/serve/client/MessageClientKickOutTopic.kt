/*
 * Asks the remote serve to remove users from a topic; any exception is logged and the call returns
 * null.
 */
package core.serve.client

import core.serve.CoreServe

import timber.log.Timber

internal suspend inline fun MessageClient.kickOutTopic(topicId: Long, users: List<String>) = try {
    CoreServe.mClient.getServe().kickOutTopic(topicId, users)
} catch (e: Exception) {
    Timber.e(e)
    null
}
