/*
 * Stores the page's company id through CoreServe, with no error catching.
 */
package com.lanrolor.holosens.webkit

import core.serve.CoreServe

class SetStorageAction(
    private val companyId: String) {
    suspend fun evaluate() {
        CoreServe.setCompanyId(companyId)
    }
}
