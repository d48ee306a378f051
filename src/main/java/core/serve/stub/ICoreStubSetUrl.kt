/*
 * Stores the three URLs through mCoreInfo, reporting true when setUrl returns and null if it
 * throws.
 */
package core.serve.stub

import timber.log.Timber

internal fun ICoreStub.setUrlBlocking(orgUrl: String, imUrl: String, wssUrl: String): Boolean? {
    return try {
        mCoreInfo.setUrl(orgUrl, imUrl, wssUrl)
        true
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
