/*
 * Drives MessageClient's topic calls against the test server and checks both sides: what the
 * client returns and what server.member records for each member. The tests cover a topic known
 * only to the server, direct and group creation, renaming, adding and kicking members, handing
 * over the manager role, per-member flags, quitting, a refused change, and a change of IM address
 * between calls.
 */
package core.serve

import core.serve.client.MessageClient
import core.serve.client.kickOutTopic
import core.serve.client.loadAndGetTopic
import core.serve.client.loadTopicById
import core.serve.client.quitTopic
import core.serve.client.setTopicFixTop
import core.serve.client.setTopicManager
import core.serve.client.setTopicName
import core.serve.client.setTopicNotify
import core.serve.client.setTopicReserved
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TopicTest : ServeTest() {

    @Test
    fun createChangeAndQuit() {
        val fromB = server.createTopic(B, listOf(A), 1).topicId
        signIn(A)
        // getTopic gives null for a topic made only on the server, and loadAndGetTopic then
        // fetches it by id.
        assertNull(await { MessageClient.getTopic(fromB) })
        assertEquals("李四", await { MessageClient.loadAndGetTopic(fromB) }!!.name)
        // Creating a topic with listOf(B) again returns fromB's id instead of making a new topic.
        assertEquals(fromB, await { MessageClient.createTopic(listOf(B)) })

        val group = await { MessageClient.createTopic(listOf(B, C)) }!!
        // There are three users: the signed-in caller plus the two listed.
        assertEquals(3, await { MessageClient.getTopic(group) }!!.users!!.size)
        assertTrue(await { MessageClient.getTopicUserDict(group) }!!.contains("王五"))
        assertEquals(true, await { MessageClient.setTopicName(group, "项目群") })
        assertEquals(true, await { MessageClient.addTopicUser(group, listOf(D)) })
        assertEquals(true, await { MessageClient.kickOutTopic(group, listOf(C)) })
        // A kicked member stays in the server's records with removed set to 1, while the member
        // just added stays at 0.
        assertEquals(listOf(1, 0), listOf(server.member(group, C)!!.removed, server.member(group, D)!!.removed))
        assertEquals(true, await { MessageClient.setTopicManager(group, B) })
        await { MessageClient.getTopic(group) }!!.run { assertEquals(listOf("项目群", B), listOf(name, manager)) }

        assertEquals(true, await { MessageClient.setTopicReserved(group, true) })
        assertEquals(listOf(group), await { MessageClient.getReservedTopic(true) }!!.map { it.topicId })
        assertEquals(true, await { MessageClient.quitTopic(group) })
        // Quitting marks the caller as removed in the server's membership in the same way.
        assertEquals(1, server.member(group, A)!!.removed)
    }

    @Test
    fun flagsSendTheWholeStateAndRefusalIsFailure() {
        signIn(A)
        val group = await { MessageClient.createTopic(listOf(B, C)) }!!
        assertEquals(true, await { MessageClient.setTopicFixTop(group, true) })
        assertEquals(true, await { MessageClient.setTopicNotify(group, false) })
        // After both calls the server holds fixTop 1, onNotify 0 and reserved 0, so the notify
        // change must not reset the fixTop set before it.
        server.member(group, A)!!.run { assertEquals(listOf(1, 0, 0), listOf(fixTop, onNotify, reserved)) }
        assertEquals(1, await { MessageClient.getTopic(group) }!!.fixTop)

        await { MessageClient.quitTopic(group) }
        // Once the caller has quit, the server refuses the change and the call gives null. The
        // local reserved flag stays 0, so a refused update is not applied locally.
        assertNull(await { MessageClient.setTopicReserved(group, true) })
        assertEquals(0, await { MessageClient.getTopic(group) }!!.reserved)
    }

    @Test
    fun imUrlChangeReachesTheNewServer() {
        signIn(A)
        val group = server.createTopic(A, listOf(B, C), 1).topicId
        // moved first points the IM address at a port where the call fails and expects false. It
        // then restores the real address and returns the second call's result, so each client call
        // must use the address from the latest startUp.
        fun moved(call: suspend () -> Boolean?): Boolean? {
            await { CoreServe.startUp(server.orgUrl, "http://127.0.0.1:1/", server.wssUrl, "appId", "appKey") }
            assertEquals(false, await { call() })
            await { CoreServe.startUp(server.orgUrl, server.imUrl, server.wssUrl, "appId", "appKey") }
            return await { call() }
        }
        assertEquals(true, moved { MessageClient.loadTopicById(group) })
        assertEquals(true, moved { MessageClient.kickOutTopic(group, listOf(C)) })
    }
}
