package core.serve.client

import core.serve.CoreServe

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.IO so the caller's thread is not held while the socket stops.
 */
internal suspend fun MessageClient.stopWebSocket() = withContext(Dispatchers.IO) { CoreServe.stopWebSocketIo() }
