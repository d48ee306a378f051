/*
 * Starts the serve layer's web socket on the IO dispatcher with the device type and optional
 * token, returning its result unchanged, or null after a logged exception.
 */
package core.serve.client

import core.serve.CoreServe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun MessageClient.startWebSocket(mobileDeviceType: Int, mobileDeviceToken: String?) = withContext(Dispatchers.IO) {
    try {
        CoreServe.mClient.getServe().startWebSocket(mobileDeviceType, mobileDeviceToken)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
