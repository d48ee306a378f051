package core.serve.client

import core.serve.CoreServe

import timber.log.Timber

// Failures are logged and reported as null.
internal suspend fun CoreServe.uploadFileIo(filePaths: List<String>) = try {
    // The whole list goes in one call, so any exception makes the entire batch null.
    mClient.getServe().uploadFile(filePaths)
} catch (e: Exception) {
    Timber.e(e)
    null
}
