/*
 * Blocks while quitting the topic, returning that call's result, or null after logging an
 * exception.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.quitTopicBlocking(topicId: Long) = runBlocking {
    try {
        mTopicServe.quitTopic(topicId)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
