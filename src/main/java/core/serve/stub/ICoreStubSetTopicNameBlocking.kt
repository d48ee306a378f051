/*
 * Blocks while the topic is renamed through the repository.net extension, returning its result, or
 * null after logging any exception.
 */
package core.serve.stub

import core.serve.repository.net.setTopicName
import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.setTopicNameBlocking(topicId: Long, name: String) = runBlocking {
    try {
        mTopicServe.setTopicName(topicId, name)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
