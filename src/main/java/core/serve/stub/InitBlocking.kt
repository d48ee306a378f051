/*
 * Passes the app credentials and URLs to core info without suspending; true means success, and
 * null means an exception was logged.
 */
package core.serve.stub

import timber.log.Timber

internal fun ICoreStub.initBlocking(appId: String, appKey: String, orgUrl: String, imUrl: String, wssUrl: String): Boolean? {
    return try {
        mCoreInfo.init(appId, appKey, orgUrl, imUrl, wssUrl)
        true
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
