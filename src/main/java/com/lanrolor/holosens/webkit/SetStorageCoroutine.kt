package com.lanrolor.holosens.webkit

import core.serve.CoreServe

class SetStorageCoroutine(
    private val companyId: String) {
    suspend fun evaluate() {
        CoreServe.setCompanyId(companyId)
    }
}
