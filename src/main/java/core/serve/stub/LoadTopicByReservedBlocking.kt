/*
 * Runs the topic refresh by reserved, logging any exception and returning null.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.loadTopicByReservedBlocking(): Any? {
    return try {
        mTopicServe.refreshTopicByReserved()
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
