/*
 * Fetches the company list without forcing an update, serializes it to JSON and passes it to the
 * named JavaScript callback; any failure is only logged.
 */
package com.lanrolor.holosens.webkit

import core.common.JSON
import core.serve.client.OrganizationClient
import timber.log.Timber

suspend fun JavaScriptBridge.getCompanyListCallBack(callBack: String) {
    try {
        evaluateCallBackObj(
            callBack,
            JSON.toJson(OrganizationClient.getCompanyList(false))
        )
    } catch (e: Exception) {
        Timber.e(e)
    }
}
