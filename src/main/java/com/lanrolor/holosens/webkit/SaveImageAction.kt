/*
 * Asks for storage write permission, saves the file createQrCodeFile makes for value into the
 * public DCIM folder, and reports the outcome by toast. A saved file is passed to the media
 * scanner.
 */
package com.lanrolor.holosens.webkit

import android.Manifest
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.AppApplication
import core.permission.Permission
import java.io.File
import timber.log.Timber

suspend fun saveImageAction(activity: AppCompatActivity, value: String) {
    try {
        // Request write external permission.
        if (!Permission(activity).request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            AppApplication.toast("权限拒绝，保存失败!")
            // A denied permission ends here with its own toast, before any file is written.
            return
        }
        // A null DCIM directory and a null file both leave saved null, so they get the same
        // failure toast as a file that does not exist.
        val saved: File? = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)?.let {
            createQrCodeFile(it, value)
        }
        if (null == saved || !saved.exists()) {
            AppApplication.toast("保存失败，请重试!")
        } else {
            AppApplication.toast("保存成功!")
            try {
                // scan the saved image to update media.
                MediaScannerConnection.scanFile(activity, arrayOf(saved.absolutePath), null, null)
            } catch (e: Exception) {
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
