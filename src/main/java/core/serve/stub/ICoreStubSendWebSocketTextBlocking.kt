/*
 * Blocks while the text is sent for the topic, returning the send call's result, or null after
 * logging an exception.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.sendWebSocketTextBlocking(topicId: Long, content: String) = runBlocking {
    try {
        mTopicServe.sendWebSocketText(topicId, content)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
