/*
 * Delivers notification clicks and pushed payloads to the app as a device would. A broadcast or
 * notifyMessage posts a notification. click fires that notification's PendingIntent, and open
 * checks that the link resolves to PushSchemeActivity and returns what that activity starts. index
 * brings up the main screen and finishes its first page. host clears open pages and any waiting
 * jump so that routes from an earlier test cannot leak in, and close shuts the main screens. The
 * tests end on the URL the page's WebView loads or on the script it evaluates.
 */
package com.lanrolor.holosens

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.core.os.bundleOf
import com.google.gson.JsonParser
import com.huawei.hms.support.api.push.PushReceiver
import com.lanrolor.holosens.activity.H5Activity
import com.xiaomi.mipush.sdk.PushMessageReceiver
import core.serve.notifyMessage
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import core.serve.vo.Topic
import core.serve.vo.TopicUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A click on a push or IM notification, delivered as Android would, and a pushed payload reaching the page. */
@RunWith(RobolectricTestRunner::class)
class PushSchemeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        // a new process: no activity open, no route waiting
        IndexActivity.startEd = false
        AppHost.pointSettings()
        AppHost.bindCoreWorkService(app)
        AppHost.await { AppApplication.closePage(Int.MAX_VALUE) }
        AppApplication.getJump()
    }

    @After
    fun close() = AppHost.closeIndexes()

    /** The main screen on its first page; returns its controller and the page's WebView. */
    private fun index(intent: Intent? = null): Pair<ActivityController<IndexActivity>, WebView> {
        val controller = AppHost.startIndex(intent)
        AppHost.until { controller.get().mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        val webView = controller.get().mJavaScriptBridge!!.mWebView as WebView
        AppHost.finishPage(webView)
        return controller to webView
    }

    private fun send(action: String, vararg extras: Pair<String, Any?>) {
        // setPackage addresses the broadcast to this app's own receivers, and idling the main
        // looper lets them handle it before send returns.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtras(bundleOf(*extras)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user clicks the notification shown last; Android opens what its PendingIntent names. */
    private fun click(): Intent {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The most recent notification is the one the test just caused; send() fires its content
        // intent as a tap would.
        shadowOf(manager).allNotifications.last().contentIntent.send()
        // Polls until Robolectric has recorded an activity start from that intent.
        AppHost.until { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** The link resolves to PushSchemeActivity, which runs and finishes; returns what it started. */
    private fun open(link: Intent): Intent {
        // With flags 0, this checks that the manifest routes the link to PushSchemeActivity before
        // the activity is built.
        val info = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(PushSchemeActivity::class.java.name, info.name)
        val push = Robolectric.buildActivity(PushSchemeActivity::class.java, link).setup()
        // PushSchemeActivity finishes itself after forwarding; its controller then runs the rest
        // of its lifecycle so it is not left open.
        AppHost.until { push.get().isFinishing }
        push.pause().stop().destroy()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun vendorLinkRoutesInTheIndexBehind() {
        val (index, webView) = index()
        // Puts the main screen in the background, as when the notification arrives while the user
        // is elsewhere.
        index.pause().stop()
        // The route is encoded into the url parameter; for example, /GroupNoticeDetail?id=3
        // becomes %2FGroupNoticeDetail%3Fid%3D3.
        val link = "push://messages.app.example/message?url=" + Uri.encode("/GroupNoticeDetail?id=3")
        // A notification-type message whose extra bundle carries the link under extraMap.
        send(PushMessageReceiver.ACTION, PushMessageReceiver.TYPE to PushMessageReceiver.TYPE_NOTIFICATION,
            "title" to "群公告", "content" to "新公告", "extra" to bundleOf("extraMap" to link))
        val started = open(click())
        assertEquals(IndexActivity::class.java.name, started.component!!.className)
        // singleTask: the IndexActivity behind comes to the front
        index.newIntent(started).restart().resume()
        // The short route is expected to map to the page's full hash route, with id=3 kept as its
        // query.
        AppHost.until { shadowOf(webView).lastLoadedUrl!!.endsWith("#/phoneBook/group/groupNotice/groupNoticeDetail?id=3") }
    }

    @Test
    fun imTopicNotificationOpensTheChatWithItsQuery() {
        AppHost.await { AppApplication.startUp() }
        val topic = Topic().apply { topicId = 4201; type = 1; name = "单聊"; companyId = 1 }
        val peer = TopicUser().apply { topicId = 4201; member = "13800000002"; nickname = "李四" }
        // The topic and its peer are stored first, because the chat query's title and phone come
        // from the peer.
        runBlocking(Dispatchers.IO) { DbCore.daoTopic.insertWithUser(topic, peer) }
        AppHost.await { notifyMessage(app, topic, Message().apply { topicId = 4201; content = "在吗" }) }

        val started = open(click())
        // The route travels as the pushJump extra, while the chat query is kept in the bridge's
        // preferences under Chat.
        assertEquals("phoneBook/chatWindows/personnelChatWindow?h5=chat", started.getStringExtra("pushJump"))
        val query = app.getSharedPreferences("JavaScriptBridge", Context.MODE_PRIVATE).getString("Chat", null)
        // Compared as parsed JSON, so the order of keys does not matter.
        assertEquals(JsonParser.parseString("""{"topicId":4201,"id":4201,"title":"李四","phone":"13800000002","companyId":1}"""),
            JsonParser.parseString(query))
        // The main screen started with that intent is expected to open the chat route.
        val (_, webView) = index(started)
        AppHost.until { shadowOf(webView).lastLoadedUrl!!.endsWith("#/phoneBook/chatWindows/personnelChatWindow") }
    }

    @Test
    fun imLinkWithAFullAddressOpensH5Activity() {
        index()
        // Content that is JSON carrying a full https url is expected to open H5Activity with that
        // address.
        val content = """{"title":"公告","desc":"新公告","url":"https://h5.example/notice?id=1"}"""
        AppHost.await { notifyMessage(app, null, Message().apply { topicId = 7; this.content = content }) }
        val started = open(click())
        assertEquals(H5Activity::class.java.name, started.component!!.className)
        assertEquals("https://h5.example/notice?id=1", started.getStringExtra("JUMP_URL"))
    }

    @Test
    fun passThroughMessageReachesThePage() {
        val (_, webView) = index()
        val payload = """{"msgId":"m1","topicId":4201,"content":"在吗"}"""
        // The payload is sent as bytes under the receiver's message extra and must reach
        // acceptMessage unchanged.
        send(PushReceiver.ACTION, PushReceiver.TYPE to PushReceiver.TYPE_MESSAGE, PushReceiver.EXTRA_MESSAGE to payload.toByteArray())
        AppHost.until { shadowOf(webView).lastEvaluatedJavascript == "javascript:acceptMessage($payload)" }
    }
}
