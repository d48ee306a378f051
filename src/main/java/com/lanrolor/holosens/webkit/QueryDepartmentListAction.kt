/*
 * Fetches a company's department list and sends it to the callback as JSON; when nothing is found,
 * the callback is not called at all.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import core.serve.client.OrganizationClient
import core.serve.vo.Company
import timber.log.Timber

suspend fun queryDepartmentListAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    companyId: Long,
    departmentId: Long,
    callBack: String
) {
    try {
        val company: Company? = OrganizationClient.queryDepartmentList(companyId, departmentId)
        if (company != null) {
            bridge.evaluateCallBackObj(
                callBack,
                JSON.toJson(company)
            )
        }
    } catch (e: Exception) {
        // Any failure thrown by the lookup or the JSON step is only logged, so the callback then
        // never runs.
        Timber.e(e)
    }
}
