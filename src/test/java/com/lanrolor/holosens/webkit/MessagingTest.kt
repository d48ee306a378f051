/*
 * Checks the organization, conversation and group calls of the page bridge against the test server
 * inherited from BridgeTest. A test signs in through pageLogin and calls a page method with a
 * callback name. It then reads that callback's arguments back with answer, taking index 0 as the
 * first. Those values are compared with what the server or the local tables hold. Events pushed
 * from the server, such as an organization change or a member being added, are checked by waiting
 * on callbacks the page never asked for, such as AddressUpdata and topicUserUpdata.
 */
package com.lanrolor.holosens.webkit

import android.app.NotificationManager
import core.serve.ServeTest
import core.serve.client.MessageClient
import core.serve.client.queryMessageList
import core.serve.repository.db.DbCore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 6: messaging, groups and the organization through `window.app`. */
class MessagingTest : BridgeTest() {

    /**
     * Maps a JSON array of objects to the strings stored under key. The !! makes a missing list
     * fail with a null pointer rather than with an assertion.
     */
    private fun names(list: com.google.gson.JsonElement?, key: String = "name") = list!!.asJsonArray.map { it.asJsonObject[key].asString }

    @Test
    fun organization() {
        pageLogin(A)
        page.getCompanyList("companies")
        assertEquals(listOf("星河科技", "海川物业"), names(answer("companies")[0], "companyName"))
        // The overload taking true asks for a reload, and its count of two matches the two
        // companies from the first call.
        page.getCompanyList(true, "reloaded")
        assertEquals(2, answer("reloaded")[0].asJsonArray.size())
        page.queryDepartmentList(1, 11, "department")
        answer("department")[0].asJsonObject.run {
            assertEquals(listOf("移动组"), names(get("departmentList")))
            assertEquals(listOf("张三"), names(get("employeeList")))
        }
        page.queryOrganizationLike("李", "like")
        assertEquals(listOf("李四"), names(answer("like")[0].asJsonObject["employeeList"]))
        page.queryEmployeeInfo("1", B, "employee")
        assertEquals("李四", answer("employee")[0].asJsonObject["name"].asString)

        // A change made on the server is expected to push AddressUpdata to the page and to set the
        // userInfoChange storage to 1.
        server.changeOrganization()
        answer("AddressUpdata")
        assertEquals("1", page.getStorage("userInfoChange"))
        page.clearAddressData()
        // clearAddressData empties the local organization tables, polled here until
        // queryCompanyList returns nothing.
        waitFor { off { DbCore.daoOrganization.queryCompanyList() }.isEmpty() }
    }

    @Test
    fun conversations() {
        pageLogin(A)
        val peer = ServeTest.Peer(server, B)
        page.createTopic("[\"$B\"]", "created")
        // A topic with one other member comes back as a number, while the group id in groups is
        // read as a string.
        val topic = answer("created")[0].asLong
        page.sendMessageText("$topic", "你好", "sent")
        assertEquals("你好", answer("sent")[0].asJsonObject["content"].asString)
        // The text is looked for in the peer's socket frames, which shows the message went through
        // the server.
        waitFor { peer.frames.any { "你好" in it } }

        // CoreServe hands events on with postValue, which merges those that come together: let the
        // topic's own events pass first
        runFor(1000)
        // first is kept for its msgId, which is later used to mark the topic read only up to this
        // message.
        val first = server.post(B, topic, "早")
        server.post(B, topic, "在吗")
        waitFor { shadow.scripts.any { it.startsWith("javascript:acceptMessage(") && "在吗" in it } }
        waitFor { shadowOf(index.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        page.getMessageListData("topics")
        // Exactly one topic is listed, and its news is the latest text rather than the earlier
        // one.
        answer("topics")[0].asJsonArray.single().asJsonObject.run {
            assertEquals(listOf("李四", "在吗"), listOf(get("title").asString, get("news").asString))
        }
        page.allMessageUnreadNumber("unread")
        // Two unread messages: the two posted through server.post, not the page's own message.
        assertEquals(2, answer("unread")[0].asInt)
        // read up to the first, then the whole topic
        page.updateMessageState("$topic", first.msgId)
        // Reading up to first's msgId leaves only the later message unread, so the count drops
        // from 2 to 1; reading the whole topic then brings it to 0.
        waitFor { off { MessageClient.allMessageUnreadNumber() } == 1 }
        page.updateMessageState("$topic")
        waitFor { off { MessageClient.allMessageUnreadNumber() } == 0 }
        page.allMessageUnreadNumber("unreadAfter")
        assertEquals(0, answer("unreadAfter")[0].asInt)

        // With Long.MAX_VALUE as the cursor the newest messages come back, and they include the
        // topic's creation notice along with the three texts.
        page.queryMessageList("$topic", "${Long.MAX_VALUE}", 10, "older")
        assertEquals(setOf("张三发起了会话", "你好", "早", "在吗"), answer("older")[0].asJsonArray.map { it.asJsonObject["content"].asString }.toSet())
        // Ascending from 0 with a limit of 1 returns a single message.
        page.queryMessageListAsc("$topic", "0", 1, "asc")
        assertEquals(1, answer("asc")[0].asJsonArray.size())
        // The search for one character matches only the message that contains it.
        page.queryChatHistory("$topic", "在", "history")
        assertEquals(listOf("在吗"), names(answer("history")[0], "content"))
        page.clearMessage("$topic")
        // The cleared topic is checked both through the client, which must list nothing, and
        // through the page, which then gets an empty array.
        waitFor { off { MessageClient.queryMessageList(topic, Long.MAX_VALUE, 10) }!!.isEmpty() }
        page.queryMessageList("$topic", "${Long.MAX_VALUE}", 10, "cleared")
        assertEquals(0, answer("cleared")[0].asJsonArray.size())
        peer.close()
    }

    @Test
    fun groups() {
        pageLogin(A)
        page.createTopic("[\"$B\",\"$C\"]", "created")
        val group = answer("created")[0].asString
        page.getTopic(group, "topic")
        // Three users in the topic: the creator and the two invited.
        assertEquals(3, answer("topic")[0].asJsonObject["users"].asJsonArray.size())
        page.queryTopicUser(group, "members")
        assertEquals("王五", answer("members")[0].asJsonObject[C].asJsonObject["nickname"].asString)
        page.setTopicName(group, "项目群", "renamed")
        assertEquals(true, answer("renamed")[0].asBoolean)
        page.addTopicUser(group, "[\"$D\"]", "added")
        assertEquals(true, answer("added")[0].asBoolean)
        // the member change reaches the page
        answer("topicUserUpdata")
        page.kickOutTopic(group, "[\"$C\"]", "kicked")
        assertEquals(true, answer("kicked")[0].asBoolean)
        // The removed flag is 1 for the member who was kicked out and 0 for the one who was added.
        assertEquals(listOf(1, 0), listOf(server.member(group.toLong(), C)!!.removed, server.member(group.toLong(), D)!!.removed))
        page.changeTopicManager(group, B, "manager")
        assertEquals(true, answer("manager")[0].asBoolean)
        assertEquals(listOf("项目群", B), server.topic(group.toLong())!!.run { listOf(name, manager) })
        page.getReservedTopic("reserved")
        answer("reserved")
        page.quitTopic(group, "quit")
        assertEquals(true, answer("quit")[0].asBoolean)
        // After quitTopic, the creator's own member entry is flagged removed as well.
        assertEquals(1, server.member(group.toLong(), A)!!.removed)
    }

    @Test
    fun groupSettingsAnswerWhatTheServerAnswered() {
        pageLogin(A)
        page.createTopic("[\"$B\",\"$C\"]", "created")
        val group = answer("created")[0].asString
        val me = { server.member(group.toLong(), A)!! }
        page.setTopicNotify(group, 0, "notify")
        // Each setter is checked twice: once against the boolean the page hears, and once against
        // the value the server stored for the member.
        assertEquals(listOf(true, 0), listOf(answer("notify")[0].asBoolean, me().onNotify))
        page.setTopicFixTop(group, 1, "fixTop")
        assertEquals(listOf(true, 1), listOf(answer("fixTop")[0].asBoolean, me().fixTop))
        page.setTopicReserved(group, 1, "reserved")
        assertEquals(listOf(true, 1), listOf(answer("reserved")[0].asBoolean, me().reserved))

        // no longer a member: the server refuses, and the page hears false
        page.quitTopic(group, "quit")
        answer("quit")
        page.setTopicNotify(group, 1, "notifyRefused")
        page.setTopicReserved(group, 0, "reservedRefused")
        page.setTopicFixTop(group, 0, "fixTopRefused")
        // The callback name is passed as the assertion message, so a failure shows which setter
        // answered wrongly.
        listOf("notifyRefused", "reservedRefused", "fixTopRefused").forEach { assertEquals(it, false, answer(it)[0].asBoolean) }
    }
}
