/*
 * Searches the address book by keyword through OrganizationClient and sends the result as JSON to
 * the page's callback.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.OrganizationClient
import timber.log.Timber

suspend fun queryOrganizationLikeAction(activity: AppCompatActivity, bridge: JavaScriptBridge, keyword: String, callBack: String) {
    try {
        // A null result sends nothing, so the callback is not called.
        OrganizationClient.queryOrganizationLike(keyword)?.let { organization ->
            bridge.evaluateCallBackObj(callBack, JSON.toJson(organization))
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
