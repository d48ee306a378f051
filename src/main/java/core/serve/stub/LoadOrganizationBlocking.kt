/*
 * Loads the organization; any exception is logged and null is returned.
 */
package core.serve.stub

import timber.log.Timber

internal suspend fun ICoreStub.loadOrganizationBlocking(): Any? {
    return try {
        mOrganizationServe.loadOrganization()
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
