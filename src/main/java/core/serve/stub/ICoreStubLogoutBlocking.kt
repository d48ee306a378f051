/*
 * Blocks the caller during logout, giving true on success or null after logging any exception.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.logoutBlocking(): Boolean? = runBlocking {
    try {
        mCoreInfo.logout()
        true
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
