/*
 * Blocks while the company id is set, giving true on success or null after logging any exception.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.setCompanyIdBlocking(companyId: String): Boolean? = runBlocking {
    try {
        mCoreInfo.setCompanyId(companyId)
        true
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
