/*
 * Blocks while the username is made the topic manager, returning that call's result, or null after
 * logging an exception.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.setTopicManagerBlocking(topicId: Long, username: String) = runBlocking {
    try {
        mTopicServe.setTopicManager(topicId, username)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
