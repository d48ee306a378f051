/*
 * Uploads the given file paths through mTopicServe, returning its UploadFile list, or null after
 * logging any Exception.
 */
package core.serve.stub

import core.serve.vo.UploadFile

import timber.log.Timber

internal suspend fun ICoreStub.uploadFileBlocking(filePaths: List<String>): List<UploadFile>? {
    return try {
        mTopicServe.uploadFile(filePaths)
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
