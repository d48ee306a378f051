/*
 * A web chrome client whose only added behavior is remembering the latest title passed to
 * onReceivedTitle; title stays null until the first one arrives and can't be set from outside.
 */
package com.lanrolor.holosens.webkit

import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** 所有 WebView 共用的 WebChromeClient，记下最近收到的页面标题 */
class CustomerChromeClient : WebChromeClient() {
    var mActivity: AppCompatActivity? = null
    var title: String? = null
        private set

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        this.title = title
    }
}
