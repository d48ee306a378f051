/*
 * Acts as a pass-through screen for push or link launches: once started, it initializes the app,
 * works out a target route, hands it to the main screen or a web page, and finishes. The route
 * comes from a "url" extra or query parameter. Failing that, a "topicId" is loaded through
 * MessageClient and mapped to a chat route, and the chat's parameters are saved as JSON in
 * JavaScriptBridge.mStorage. The activity finishes without navigating when no route results.
 */
package com.lanrolor.holosens

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope

import com.lanrolor.holosens.activity.H5Activity
import com.lanrolor.holosens.vo.Query
import com.lanrolor.holosens.webkit.JavaScriptBridge

import core.common.JSON
import core.common.put
import core.serve.client.MessageClient
import core.serve.client.loadAndGetTopic

class PushSchemeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The block runs once the activity is started and suspends while it is stopped.
        lifecycleScope.launchWhenStarted {
            AppApplication.startUp()

            // An intent extra takes precedence over the same query parameter of the launch URI.
            val url = intent?.getStringExtra("url") ?: intent?.data?.getQueryParameter("url")

            val pushJump: String? = if (!url.isNullOrEmpty()) {
                url
            } else {
                // Any exception, such as a non-numeric topicId in toLong, yields null, and the
                // activity just finishes.
                try {
                    // 根据 topicId 跳转到聊天
                    val topicId = intent?.getStringExtra("topicId") ?: intent?.data?.getQueryParameter("topicId")

                    var pushUrl = ""
                    var querySP = ""

                    topicId?.let {
                        val topic = MessageClient.loadAndGetTopic(it.toLong())

                        topic?.let {
                            // Type 1 selects the personnelChatWindow route and passes the
                            // username. Type 2 selects groupChatWindow without it. Any other type
                            // stores nothing and leaves pushUrl empty, which ends in finish().
                            val query = when (it.type) {
                                1 -> {
                                    pushUrl = "phoneBook/chatWindows/personnelChatWindow?h5=chat"
                                    querySP = "Chat"
                                    Query(it.topicId, it.topicId, it.name ?: "", it.username, it.companyId)
                                }
                                2 -> {
                                    pushUrl = "phoneBook/chatWindows/groupChatWindow?h5=chat"
                                    querySP = "GroupChatSession"
                                    Query(it.topicId, it.topicId, it.name ?: "", null, it.companyId)
                                }
                                else -> null
                            }

                            if (query != null) {
                                // The JSON is stored under "Chat" or "GroupChatSession" to match
                                // the route; nothing is stored if mStorage is null.
                                JavaScriptBridge.mStorage?.edit {
                                    // 传参到SharePreference
                                    put(querySP, JSON.toJson(query))
                                }
                            }
                        }
                    }

                    pushUrl
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            // Expands the short path, e.g. "/GroupNoticeDetail?id=5" becomes
            // "/phoneBook/group/groupNotice/groupNoticeDetail?id=5".
            val newUrl = pushJump?.replace("/GroupNoticeDetail?", "/phoneBook/group/groupNotice/groupNoticeDetail?")

            if (newUrl.isNullOrEmpty()) {
                finish()
                return@launchWhenStarted
            }

            jump(newUrl)

            finish()
        }
    }

    /**
     * If the index screen is on top, relative routes not marked from=topic go to
     * AppApplication.pushJump, and IndexActivity is only started when it is not in front. Other
     * routes open in H5Activity. Without the index screen, IndexActivity is started with the
     * route.
     */
    private fun jump(pushJump: String) {
        if (AppApplication.isIndexTop) {
            if (!pushJump.contains("http://") && !pushJump.contains("https://") && !pushJump.contains("&from=topic") && !pushJump.contains("?from=topic")) {
                AppApplication.pushJump(pushJump)

                if (!AppApplication.isIndexFront) {
                    val intent = Intent(this, IndexActivity::class.java)
                    intent.putExtra("pushJump", pushJump)
                    this.startActivity(intent)
                }

                return
            }

            val intent = Intent(this, H5Activity::class.java)
            intent.putExtra("JUMP_URL", pushJump)
            startActivity(intent)

        } else {
            val intent = Intent(this, IndexActivity::class.java)
            intent.putExtra("pushJump", pushJump)
            startActivity(intent)
        }
    }

}
