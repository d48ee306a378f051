/*
 * Passes the caller's message and the activity's supportFragmentManager to tryShow on the bridge's
 * progress dialog.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity

internal suspend fun showLoadingWithMessage(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    message: String
) {
        bridge.mDialogFragmentProgress.tryShow(message, activity.supportFragmentManager)
}
