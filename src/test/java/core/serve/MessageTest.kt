/*
 * Exercises MessageClient through the service bound by ServeTest and the shared server. Sending
 * reaches another member's socket, and an incoming message becomes an event and a notification. It
 * also covers offline sync with paging and history search, unread counts and clearing, syncing
 * many messages, and file upload. login also starts the socket and waits until the server sees it,
 * so tests needing pushes use login; tests that only query use signIn.
 */
package core.serve

import android.app.NotificationManager
import android.graphics.Bitmap
import core.serve.client.MessageClient
import core.serve.client.queryChatHistory
import core.serve.client.queryMessageList
import core.serve.client.queryMessageListAsc
import core.serve.client.sendWebSocketText
import core.serve.client.stopWebSocket
import core.serve.client.startWebSocket
import core.serve.client.updateUnReadMessage
import core.serve.client.uploadFile
import core.serve.repository.db.DbCore
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MessageTest : ServeTest() {

    @Test
    fun sendTextReachesTheOtherMember() {
        login(A)
        val peer = Peer(server, B)
        // The peer registers over its own socket, so the send below has somewhere to go.
        until { server.online(B) }
        val topic = await { MessageClient.createTopic(listOf(B)) }!!
        val sent = await { MessageClient.sendWebSocketText(topic, "你好") }!!
        until { peer.frames.any { "你好" in it } }
        // The stored copy of the sent message is polled until its sendState becomes 1.
        until { await { DbCore.daoMessage.queryMessage(sent.msgId) }!!.sendState == 1 }
        peer.close()
    }

    @Test
    fun receivedMessageIsEventAndNotification() {
        login(A)
        val topic = await { MessageClient.createTopic(listOf(B)) }!!
        server.post(B, topic, "在吗")
        // A pushed message arrives as event 20 carrying its text.
        until { event(20) { "在吗" in it } }
        until { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }

        server.changeEmployee(B, "李小四", null)
        // A member change raises event 10086 with data "0", after which the topic's user
        // dictionary has the new name.
        until { event(10086) { it == "0" } }
        assertTrue(await { MessageClient.getTopicUserDict(topic) }!!.contains("李小四"))
    }

    @Test
    fun offlineSyncListsAndHistory() {
        login(A)
        val topic = await { MessageClient.createTopic(listOf(B)) }!!
        // With the socket stopped, the three posts can only arrive through the sync after
        // reconnecting.
        await { MessageClient.stopWebSocket() }
        val posted = (1..3).map { server.post(B, topic, "消息$it") }
        await { MessageClient.startWebSocket(1, null) }
        // Four messages: the three posts plus the topic's opening line.
        until { await { MessageClient.queryMessageList(topic, Long.MAX_VALUE, 10) }!!.size == 4 }

        // Paging before the second post's sort gives the older ones, the ascending query gives the
        // newer one, and the history search matches a substring of the content.
        val older = await { MessageClient.queryMessageList(topic, posted[1].sort, 10) }!!
        assertEquals(setOf("消息1", "张三发起了会话"), older.map { it.content }.toSet())
        assertEquals(listOf("消息3"), await { MessageClient.queryMessageListAsc(topic, posted[1].sort, 10) }!!.map { it.content })
        assertEquals(listOf("消息2"), await { MessageClient.queryChatHistory(topic, "息2") }!!.map { (it as core.serve.vo.Message).content })
    }

    @Test
    fun unreadCountsMarkReadAndClear() {
        // The topic exists before the account signs in, so everything in it arrives unread: three
        // posts plus the opening line makes 4.
        val topic = server.createTopic(B, listOf(A), 1).topicId
        val posted = (1..3).map { server.post(B, topic, "消息$it") }
        signIn(A)
        await { MessageClient.getMessageTopics() }!!.single().run {
            assertEquals(listOf("李四", "消息3", 4), listOf(title, news, read))
        }
        assertEquals(4, await { MessageClient.allMessageUnreadNumber() })
        // Marking read up to the second post leaves one unread; without a message id the whole
        // topic is marked read.
        await { MessageClient.updateUnReadMessage(topic, posted[1].msgId) }
        assertEquals(1, await { MessageClient.getMessageTopics() }!!.single().read)
        await { MessageClient.updateUnReadMessage(topic) }
        assertEquals(0, await { MessageClient.allMessageUnreadNumber() })
        await { MessageClient.clearMessage(topic) }
        assertTrue(await { MessageClient.queryMessageList(topic, Long.MAX_VALUE, 10) }!!.isEmpty())
    }

    @Test
    fun syncCursorMovesPastOthersMessages() {
        val topic = server.createTopic(B, listOf(A), 1).topicId
        repeat(60) { server.post(B, topic, "m$it") }
        signIn(A)
        assertTrue(await { CoreServe.mClient.getServe().loadTopicByMessage() })
        // 61 is the sixty posts plus the opening line, so the sync read them all.
        assertEquals(61, await { MessageClient.queryMessageList(topic, Long.MAX_VALUE, 100) }!!.size)
    }

    @Test
    fun uploadFile() {
        signIn(A)
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val missing = File(app.cacheDir, "missing.png")
        // The missing path is skipped, so exactly one file is uploaded, under a temp_ name whose
        // local copy is removed afterwards; the served bytes match the reported size.
        val uploaded = await { MessageClient.uploadFile(listOf(photo.path, missing.path)) }!!.single()
        assertEquals("temp_photo.png", uploaded.name)
        assertEquals(uploaded.size, URL(uploaded.url).readBytes().size.toLong())
        assertFalse(File(app.cacheDir, "temp_photo.png").exists())
    }
}
