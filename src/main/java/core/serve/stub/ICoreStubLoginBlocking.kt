/*
 * Blocks the caller while login runs, returning true on success and null when anything throws,
 * after logging it.
 */
package core.serve.stub

import kotlinx.coroutines.runBlocking
import timber.log.Timber

fun ICoreStub.loginBlocking(
    appToken: String,
    companyId: String,
    account: String,
    name: String,
    face: String
): Boolean? = runBlocking {
    try {
        mCoreInfo.login(appToken, companyId, account, name, face)
        // Runs only if login returns without throwing, and a throw here also makes the result
        // null.
        mTopicServe.postMessageEvent()
        true
    } catch (e: Exception) {
        Timber.e(e)
        null
    }
}
