/*
 * Asks the remote serve to quit a topic; any exception is logged and the call returns null.
 */
package core.serve.client

import core.serve.CoreServe

import timber.log.Timber

internal suspend inline fun MessageClient.quitTopic(topicId: Long) = try {
    CoreServe.mClient.getServe().quitTopic(topicId)
} catch (e: Exception) {
    Timber.e(e)
    null
}
