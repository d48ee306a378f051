package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.serve.client.OrganizationClient
import timber.log.Timber

suspend fun queryEmployeeInfo(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    callBack: String,
    companyId: String,
    phone: String
) = try {
    // The client result goes to the callback as is, without JSON.toJson; failures are only logged.
    bridge.evaluateCallBackObj(
        callBack,
        OrganizationClient.getEmployee(companyId, phone)
    )
} catch (e: Exception) {
    Timber.e(e)
}
