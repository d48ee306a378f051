package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import cn.finalteam.galleryfinal.model.PhotoInfo
import java.io.File
import timber.log.Timber

class SelectPicResultAction(
    private val activity: AppCompatActivity,
    private val photoInfo: PhotoInfo,
    private val callback: SelectPicResultCallback
) {
    fun evaluate() {
        try {
            var file: File? = File(photoInfo.photoPath)
            // A missing file sets file to null, so no script runs and the page is never told.
            if (!file!!.exists()) {
                file = null
            }

            if (file != null) {
                // Hands the local path of the picked picture to the page's callback
                val script = "${callback.listener.callBack}('local://${file.absolutePath}')".toScript()
                Timber.i("selectPic evaluateJavascript =>$script")
                callback.listener.bridge.mWebView?.evaluateJavascript(script, null)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
