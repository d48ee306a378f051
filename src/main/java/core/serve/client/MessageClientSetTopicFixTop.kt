package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * A refused change or a failed call returns null rather than throwing.
 */
internal suspend fun MessageClient.setTopicFixTop(topicId: Long, enable: Boolean) = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().setTopicFixTop(topicId, enable).takeIf { it }
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
