package core.serve.client

import core.serve.CoreServe

import timber.log.Timber

// Failures are logged and reported as null.
internal suspend fun CoreServe.stopWebSocketIo() = try {
    mClient.getServe().stopWebSocket()
} catch (e: Exception) {
    // Only Exception is caught; Errors such as OutOfMemoryError still reach the caller.
    Timber.e(e)
    null
}
