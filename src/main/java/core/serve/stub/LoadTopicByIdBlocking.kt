/*
 * Loads one topic by its id, returning null after any exception is logged.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.loadTopicByIdBlocking(topicId : Long): Any? {
    return try {
        mTopicServe.loadTopicById(topicId)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
