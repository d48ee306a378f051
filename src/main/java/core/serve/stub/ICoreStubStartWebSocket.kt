/*
 * Starts the socket client with the device type and optional token, logging a marker line before
 * the call.
 */
package core.serve.stub

import core.serve.ws.startWebSocket

import timber.log.Timber

internal suspend fun ICoreStub.startWebSocketBlocking(
    mobileDeviceType: Int,
    mobileDeviceToken: String?
): Boolean? {
    return try {
        Timber.e("ICoreStub startWebSocket ")
        mJWebSocketClient.startWebSocket(mobileDeviceType, mobileDeviceToken)
    } catch (e: Exception) {
        Timber.e(e)
        // Null here means startWebSocket threw; otherwise its own result passes through unchanged.
        null
    }
}
