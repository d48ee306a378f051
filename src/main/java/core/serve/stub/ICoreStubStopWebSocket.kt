/*
 * Stops the socket client, logging a marker first and passing back its result, or null when
 * stopWebSocket throws.
 */
package core.serve.stub

import core.serve.ws.stopWebSocket

import timber.log.Timber

internal suspend fun ICoreStub.stopWebSocketBlocking(): Boolean? {
    return try {
        Timber.e("ICoreStub stopWebSocket ")
        mJWebSocketClient.stopWebSocket()
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
