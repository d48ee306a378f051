/*
 * Runs the topic refresh by message, logging any exception and returning null.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.loadTopicByMessageBlocking(): Any? {
    return try {
        mTopicServe.refreshTopicByMessage()
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
