/*
 * Asks the page for its live-stream API URL by calling a script function, then suspends until the
 * WebView's result callback fires. The result is decoded as a JSON string on the activity's
 * lifecycle scope, and a decode error resumes the caller with null.
 */
package com.lanrolor.holosens.webkit

import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import core.common.JSON
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** 获取取流地址 */
suspend fun JavaScriptBridge.fetchLiveUrlApiUrl(): String? {
    if (recycled) {
        return null
    }
    return suspendCancellableCoroutine { cont ->
        val expressionJs = """getLiveUrlApiUrl()""".toScript()
        mWebView?.evaluateJavascript(expressionJs) {
            mActivity?.lifecycleScope?.launch {
                try {
                    val url = JSON.fromJson<String>(it, object : TypeToken<String>() {}.type)
                    // Resuming a continuation that has been cancelled would throw, so only an
                    // active one is resumed.
                    if (cont.isActive) {
                        cont.resume(url)
                    }
                } catch (e: Exception) {
                    // 异常时也要确保cont能被resume
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }
            }
        }
    }
}
