/*
 * Turns the bridge's SwipeRefreshLayout on or off as the page asks. When there is no layout, the
 * call does nothing.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

class SetRefreshEnableAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val isEnable: Boolean
) {
    fun evaluate() {
        try {
            bridge.mSwipeRefreshLayout?.isEnabled = isEnable
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
