/*
 * Assigns a topic's manager through the serve layer on the IO dispatcher, giving true on success
 * and null when refused or when the call throws.
 */
package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun MessageClient.setTopicManager(topicId: Long, username: String) = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().setTopicManager(topicId, username).takeIf { it }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
