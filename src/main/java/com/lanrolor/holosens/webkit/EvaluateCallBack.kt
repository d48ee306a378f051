/*
 * Calls a named JavaScript function in the bridge's WebView with the response as its only
 * argument, and logs rather than throws on failure.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import timber.log.Timber

internal fun AppCompatActivity.evaluateCallBack(
    bridge: JavaScriptBridge,
    call: String,
    response: String
) {
    try {
        "$call(${Gson().toJson(response)})".toScript()
            .also { Timber.i("evaluateCallBack $it") }
            .apply {
                bridge.mWebView?.evaluateJavascript(this, null)
            }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
