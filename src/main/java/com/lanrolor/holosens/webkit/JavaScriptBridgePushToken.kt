/*
 * Fetches the push token, substituting an empty string for null, and logs the result.
 */
package com.lanrolor.holosens.webkit

import timber.log.Timber
import valvozo.push.PushUtil

/** 获取推送token */
suspend fun JavaScriptBridge.fetchPushToken() = PushUtil.getToken(5_000L).orEmpty().also {
    Timber.i("getPushToken $it")
}
