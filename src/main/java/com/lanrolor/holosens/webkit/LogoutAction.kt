/*
 * Ends the CoreServe session, then routes to Login unless the current URL already ends with
 * "login".
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.CoreServe
import timber.log.Timber

internal suspend fun AppCompatActivity.logoutAction(bridge: JavaScriptBridge) {
    try {
        Timber.i("logout() loginActivity ${bridge.mWebView?.url}")
        CoreServe.logout()
        // The match ignores case; with no web view or no URL, nothing is routed.
        bridge.mWebView?.url?.apply { if (!endsWith("login", true)) bridge.route("Login") }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
