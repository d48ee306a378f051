/*
 * Shows the json string as-is in a toast, and logs any error instead of throwing.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.AppApplication
import timber.log.Timber

/** 显示一条 toast */
internal fun toastAction(activity: AppCompatActivity?, json: String) {
    try {
        AppApplication.toast(json)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
