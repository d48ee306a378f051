/*
 * Forwards a topic notification toggle to mTopicServe, turning any thrown Exception into a logged
 * null result.
 */
package core.serve.stub

import timber.log.Timber

private suspend fun ICoreStub.setTopicNotifyBlocking(topicId: Long, enable: Boolean): Boolean? {
   return try {
        mTopicServe.setTopicNotify(topicId, enable)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
