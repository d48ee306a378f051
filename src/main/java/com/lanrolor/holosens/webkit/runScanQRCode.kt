package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.activity.QRCodeActivity
import timber.log.Timber

fun runScanQRCode(activity: AppCompatActivity, callBack: String) {
    try {
        // The result comes back with request code 8193, and the callback name travels as the
        // "callBack" extra.
        activity.startActivityForResult(Intent(activity,QRCodeActivity::class.java).apply {
            putExtra("callBack", callBack)
        }, 8193)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
