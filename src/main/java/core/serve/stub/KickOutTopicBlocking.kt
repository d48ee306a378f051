/*
 * Removes the users from the topic, returning the call's result, or null after any exception is
 * logged.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.kickOutTopicBlocking(topicId: Long, users: List<String>): Any? {
    return try {
        mTopicServe.kickOutTopic(topicId, users)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
