package core.serve.stub

import core.serve.ICoreClient
import core.serve.client.IAidlClientExecutor

/**
 * The ICoreClient type argument sets which callback type onCallbackDied receives.
 */
class ICoreStubPluginCallback : IAidlClientExecutor<ICoreClient>() {
    override fun onCallbackDied(callback: ICoreClient, cookie: Any?) {
        // Nothing to clean up when a client dies.
    }
}
