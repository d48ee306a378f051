package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.OrganizationClient
import timber.log.Timber

suspend fun queryEmployeeInfoAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    companyId: String,
    phone: String
) = try {
    // The employee goes to the callback as JSON (none found: undefined); failures are only logged.
    bridge.evaluateCallBackObj(
        callBack,
        OrganizationClient.getEmployee(companyId, phone)?.let { JSON.toJson(it) }
    )
} catch (e: Exception) {
    Timber.e(e)
}
