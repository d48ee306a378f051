/*
 * Finishes the given activity, logging any exception through Timber instead of passing it to the
 * caller.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import timber.log.Timber

suspend fun closePageFinish(activity: AppCompatActivity) {
    try {
        activity.finish()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
