/*
 * Forwards a topic reserved toggle to mTopicServe, where a thrown Exception is logged and yields
 * null.
 */
package core.serve.stub

import timber.log.Timber

private suspend fun ICoreStub.setTopicReservedBlocking(topicId: Long, enable: Boolean): Boolean? {
    return try {
        mTopicServe.setTopicReserved(topicId, enable)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
