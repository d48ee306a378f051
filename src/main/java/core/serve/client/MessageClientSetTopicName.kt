/*
 * Renames a topic through the serve layer on the IO dispatcher; a false reply becomes null, and a
 * thrown exception is logged and also gives null.
 */
package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun MessageClient.setTopicName(topicId: Long, name: String) = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().setTopicName(topicId, name).takeIf { it }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
