/*
 * Reads the stored userInfo JSON from the bridge's shared storage and returns its default company
 * id as a Long.
 */
package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.webkit.vo.UserInfo
import core.common.JSON
import core.common.get

/**
 * 登录成功处理
 */
internal class JavaScriptBridgeLoginSuccess {
    /**
     * @return 默认的company Id
     */
    suspend fun run(): Long? {
        // Any exception from reading, parsing or converting is swallowed and yields null, as do a
        // null storage or null id through the safe calls.
        try {
            val key = "userInfo"
            val value = JavaScriptBridge.mStorage?.get(key)
            val userInfo = value?.let { JSON.fromJson<UserInfo>(it, object : TypeToken<UserInfo>() {}.type) }
            val defaultCompanyId = userInfo?.defaultCompanyId
            return defaultCompanyId?.toLong()
        } catch (e: Exception) {
        }
        return null
    }
}
