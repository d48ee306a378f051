package core.serve.client

import core.serve.CoreServe

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

// Failures are logged and reported as null.
internal suspend fun CoreServe.uploadFileIo(filePaths: List<String>) = try {
    // The whole list goes in one call, so any exception makes the entire batch null.
    mClient.getServe().uploadFile(filePaths)
} catch (e: Exception) {
    Timber.e(e)
    null
}

/**
 * Runs on Dispatchers.IO so the caller's thread is not held while the files upload.
 */
internal suspend fun MessageClient.uploadFile(filePaths: List<String>) =
    withContext(Dispatchers.IO) { CoreServe.uploadFileIo(filePaths) }
