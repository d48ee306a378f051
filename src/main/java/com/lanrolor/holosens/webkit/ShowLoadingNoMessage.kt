/*
 * Passes a null message and the activity's fragment manager to tryShow on the bridge's progress
 * dialog.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity

internal suspend fun showLoadingNoMessage(activity: AppCompatActivity, bridge: JavaScriptBridge) {
    bridge.mDialogFragmentProgress.tryShow(null, activity.supportFragmentManager)
}
