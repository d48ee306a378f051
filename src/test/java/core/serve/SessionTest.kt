/*
 * Drives CoreServe's session lifecycle against the ServeTest server: login, company choice, a
 * second init, logout, and the two ways a session ends from outside, a kick and an expired token.
 * Each test checks the client side through isLogin or logoutEvent, and the server side through
 * server.online.
 */
package core.serve

import androidx.lifecycle.Observer
import core.serve.client.MessageClient
import core.serve.client.OrganizationClient
import core.serve.repository.db.DbCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionTest : ServeTest() {

    @Test
    fun loginCompanyRestartLogout() {
        login(A)
        assertTrue(await { MessageClient.getWebSocketToken() }!!.startsWith("tk-"))
        assertEquals(true, await { CoreServe.setCompanyId("2") })
        assertEquals(2, await { OrganizationClient.getCompanyList(true) }!!.size)

        // After this second init, the login, the account and the company id chosen above must
        // still be in place.
        CoreServe.init(app) // the app's next start
        assertTrue(CoreServe.isLogin())
        assertEquals(listOf(A, "2"), listOf(CoreServe.account, CoreServe.companyId))

        await { CoreServe.logout() }
        assertFalse(CoreServe.isLogin())
        // The server's offline state is polled with until rather than asserted right away.
        until { !server.online(A) }
        assertTrue(await { DbCore.daoOrganization.queryCompanyList() }.isEmpty())
        CoreServe.init(app)
        assertFalse(CoreServe.isLogin())
    }

    @Test
    fun removingAKeyKeepsLongerNamesThatHoldIt() {
        login(A)
        await { DbCore.put("state", 1) }
        await { DbCore.remove("state") }
        // Removing "state" must not touch "web_socket_state", whose name contains it, so it still
        // reads 0.
        assertEquals(0, await { DbCore.get<Int>("web_socket_state") })
    }

    @Test
    fun serverKickIsLogoutEvent() {
        login(A)
        val logout = mutableListOf<Int>()
        val observer = Observer<Int> { logout += it }
        CoreServe.logoutEvent().observeForever(observer)
        server.kick(A)
        until { logout.lastOrNull() == 1 }
        // observeForever has no lifecycle, so the observer is removed by hand.
        CoreServe.logoutEvent().removeObserver(observer)
        assertFalse(CoreServe.isLogin())
        until { !server.online(A) }
    }

    @Test
    fun expiredImTokenOnTheReservedTopicsFetchIsLogoutEvent() {
        login(A)
        assertEquals(emptyList<Any>(), await { MessageClient.getReservedTopic(true) })
        server.expireTokens()
        await { MessageClient.getReservedTopic(true) }
        // The second fetch, made after expireTokens, must raise logout event 1, the same value a
        // kick gives.
        until { event(1) }
        assertFalse(CoreServe.isLogin())
    }
}
