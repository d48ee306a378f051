package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.CoreServe
import core.serve.client.MessageClient
import core.serve.client.startWebSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import valvozo.push.PushUtil

/**
 * Any exception from login or socket start is logged and swallowed, so callers never see a
 * failure.
 */
internal suspend fun AppCompatActivity.loginSuccessAction(
    appToken: String, account: String, name: String?, face: String?
) {
    try {
        (withContext<Long?>(Dispatchers.IO) {
            JavaScriptBridgeLoginSuccess().run()
        } ?: 0L).also { companyId ->
            Timber.i("loginSuccess=> $companyId")
            // Null name or face become empty strings, and the default company id from the stored
            // userInfo is sent as decimal text.
            CoreServe.login(appToken, companyId.toString(), account, name ?: "", face ?: "")
            MessageClient.startWebSocket(PushUtil.mobileDeviceType, PushUtil.getToken(5000))
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
