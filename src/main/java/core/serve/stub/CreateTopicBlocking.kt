/*
 * Creates a topic for the receivers and returns its id; any exception is logged and gives null.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.createTopicBlocking(receivers: List<String>): Long? {
    return try {
        mTopicServe.createTopic(receivers)?.topicId
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
