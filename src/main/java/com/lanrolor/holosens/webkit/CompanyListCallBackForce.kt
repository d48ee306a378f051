/*
 * Fetches the company list, forcing an update when asked, and passes it as JSON to the named
 * JavaScript callback; any failure is only logged.
 */
package com.lanrolor.holosens.webkit

import core.common.JSON
import core.serve.client.OrganizationClient
import timber.log.Timber

suspend fun JavaScriptBridge.getCompanyListCallBackForce(forceUpdate: Boolean, callBack: String) {
    try {
        // A null list skips the callback entirely, so no result is delivered; otherwise the JSON
        // is logged before delivery.
        OrganizationClient.getCompanyList(forceUpdate)?.let {
            val data =
                JSON.toJson(it)
            Timber.i("getCompanyList=> $data")
            evaluateCallBackObj(
                callBack,
                data
            )
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
