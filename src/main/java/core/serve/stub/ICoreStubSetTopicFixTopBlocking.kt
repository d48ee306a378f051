/*
 * Blocks while the topic's fix-top flag is set through the repository.net extension, returning its
 * result, or null after logging an exception.
 */
package core.serve.stub

import core.serve.repository.net.setTopicFixTop
import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.setTopicFixTopBlocking(topicId: Long, enable: Boolean) = runBlocking {
    try {
        mTopicServe.setTopicFixTop(topicId, enable)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
