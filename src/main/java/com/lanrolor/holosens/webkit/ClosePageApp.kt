/*
 * Asks AppApplication to close the given page, logging any exception instead of rethrowing it.
 */
package com.lanrolor.holosens.webkit

import com.lanrolor.holosens.AppApplication
import timber.log.Timber

suspend fun closePageApp(page: Int) {
    try {
        AppApplication.closePage(page)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
