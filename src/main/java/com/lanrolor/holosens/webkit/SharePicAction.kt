/*
 * Writes the file createQrCodeFile makes for value into the app's external "share" folder and
 * passes it, with title, to AppApplication.showShareImage.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.AppApplication
import timber.log.Timber

internal suspend fun sharePicAction(activity: AppCompatActivity, value: String, title: String) {
    try {
        // Without an external files directory, the action returns at once, before any file is
        // made.
        val file = createQrCodeFile(
            activity.getExternalFilesDir("share") ?: return, value
        )
        Timber.i("sharePic-> mobShare ${file?.absolutePath}")
        // A null or missing QR code file ends the chain, so nothing is shared.
        file?.run {
            if (!exists()) {
                null
            } else {
                this
            }
        }?.run {
            AppApplication.showShareImage(title, this)
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
