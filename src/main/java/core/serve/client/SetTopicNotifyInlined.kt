package core.serve.client

import core.serve.CoreServe
import core.serve.ICore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The result is the call's value on success, or null after any exception.
 */
internal suspend fun setTopicNotify(topicId: Long, enable: Boolean) = withContext(Dispatchers.IO) {
    try {
        (CoreServe.mClient.getServe() as ICore).setTopicNotify(topicId, enable)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
