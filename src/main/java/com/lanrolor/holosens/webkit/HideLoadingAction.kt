/*
 * Dismisses the bridge's progress dialog through tryDismiss inside a suspend call.
 */
package com.lanrolor.holosens.webkit

/**
 * hideLoading
 */
internal class HideLoadingAction(
    private val bridge: JavaScriptBridge
) {
    suspend fun run() {
        bridge.mDialogFragmentProgress.tryDismiss()
    }
}
