package core.serve.stub

import timber.log.Timber

/**
 * A thrown exception is logged and yields null rather than propagating.
 */
private suspend fun ICoreStub.uploadFileBlocking(filePaths: List<String>?): String? {
    return try {
        mTopicServe.uploadFile(filePaths)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
