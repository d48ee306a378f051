/*
 * Asks the bridge's location request for a fix, converts it, and sends it as JSON to the callback.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.baidu.map.convert
import core.common.JSON
import timber.log.Timber

suspend fun requestLocationAction(activity: AppCompatActivity, bridge: JavaScriptBridge, callBack: String) {
    try {
        // A missing location request or a null at either step ends the chain, so no callback runs.
        bridge.mLocationRequest?.request()?.convert()?.let {
            bridge.evaluateCallBack(callBack, JSON.toJson(it))
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
