/*
 * Sets or clears a topic's reserved flag through the serve layer on the IO dispatcher, giving true
 * on success and null when refused or after a logged exception.
 */
package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun MessageClient.setTopicReserved(topicId: Long, enable: Boolean) = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().setTopicReserved(topicId, enable).takeIf { it }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
