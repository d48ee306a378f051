package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.activity.QRCodeActivity
import timber.log.Timber

fun scanQRCodeAction(activity: AppCompatActivity, callBack: String) {
    try {
        // The result comes back with request code QR_CODE, and the callback name travels as the
        // "callBack" extra.
        activity.startActivityForResult(Intent(activity,QRCodeActivity::class.java).apply {
            putExtra("callBack", callBack)
        }, JavaScriptBridge.QR_CODE)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
