/*
 * Runs the page's jumpLogin: it logs the current URL, ends the CoreServe session, then routes the
 * web view to the given route.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.CoreServe
import timber.log.Timber

/**
 * jumpLogin
 */
class JumpLoginAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val route: String
) {
    suspend fun run() {
        try {
            Timber.i("jumpLogin(${route})  loginActivity ${bridge.mWebView?.url}")
            // Logout runs first, so if it throws, the route is skipped.
            CoreServe.logout()
            bridge.route(route)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
