// Stand-in for the Meizu push SDK's MzPushMessage: a notification message (title, content, self-defined content) read from the service's broadcast.
package com.meizu.cloud.pushsdk.handler

import android.content.Intent

class MzPushMessage(intent: Intent) {
    val title: String? = intent.getStringExtra(EXTRA_TITLE)
    val content: String? = intent.getStringExtra(EXTRA_CONTENT)
    val selfDefineContentString: String? = intent.getStringExtra(EXTRA_SELF_DEFINE)

    override fun toString() = "MzPushMessage{title=$title, content=$content, selfDefineContentString=$selfDefineContentString}"

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_SELF_DEFINE = "self_define"
    }
}
