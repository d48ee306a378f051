package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * True on success; null when the server refuses or after any exception.
 */
internal suspend fun MessageClient.setTopicNotify(topicId: Long, enable: Boolean) = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().setTopicNotify(topicId, enable).takeIf { it }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
