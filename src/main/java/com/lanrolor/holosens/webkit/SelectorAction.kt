/*
 * Parses the page's JSON into a SelectorRequest and shows it in an OptionsPicker bound to the
 * bridge. Any parse or show failure is only logged, and no picker appears.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.webkit.vo.SelectorRequest
import core.common.JSON
import timber.log.Timber

class SelectorAction(
    private val activity: AppCompatActivity,
    private val bridge: JavaScriptBridge,
    private val json: String?
) {
    fun evaluate() {
        try {
            val value = JSON.fromJson<SelectorRequest>(json, object : TypeToken<SelectorRequest>() {}.type)
            OptionsPicker(bridge).show(value)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
