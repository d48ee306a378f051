/*
 * Fetches the web socket token, logging any exception and returning null instead.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.getWebSocketTokenBlocking(): Any? {
    return try {
        mTopicServe.getWebSocketToken()
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
