// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message (title, content, extra map) read from the service's broadcast.
package com.xiaomi.mipush.sdk

import android.content.Intent

class MiPushMessage(intent: Intent) {
    val title: String? = intent.getStringExtra(EXTRA_TITLE)
    val content: String? = intent.getStringExtra(EXTRA_CONTENT)
    val extra: Map<String, String> = intent.getBundleExtra(EXTRA_EXTRA)?.let { b ->
        b.keySet().associateWith { b.getString(it).orEmpty() }
    } ?: emptyMap()

    override fun toString() = "MiPushMessage{title=$title, content=$content, extra=$extra}"

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_EXTRA = "extra"
    }
}
