/*
 * Checks OrganizationClient against the server and the local database. It covers loading the
 * company tree with and without a fetch, department and name queries, employee lookup and
 * clearing. It also covers reloading when the server announces a change, the letters built from
 * names, and switching the organization URL through startUp.
 */
package core.serve

import core.serve.client.OrganizationClient
import core.serve.repository.db.DbCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OrganizationTest : ServeTest() {

    @Test
    fun loadQuerySearchClear() {
        signIn(A)
        // true fetches from the server; the later call with false still returns two companies,
        // read from what this fetch stored.
        val companies = await { OrganizationClient.getCompanyList(true) }!!
        assertEquals(listOf("星河科技", "海川物业"), companies.map { it.companyName })
        assertEquals(listOf("研发部", "市场部"), companies[0].departmentList!!.map { it.name })
        assertEquals(listOf("王总"), companies[0].employeeList!!.map { it.name })
        assertEquals(2, await { OrganizationClient.getCompanyList(false) }!!.size)

        // Arguments are company 1 and department 11; the answer holds that department's
        // subdepartments and employees.
        val research = await { OrganizationClient.queryDepartmentList(1, 11) }!!
        assertEquals(listOf("移动组"), research.departmentList!!.map { it.name })
        assertEquals(listOf("张三"), research.employeeList!!.map { it.name })
        assertEquals(listOf("李四"), await { OrganizationClient.queryOrganizationLike("李") }!!.employeeList!!.map { it.name })
        assertEquals("李四", await { OrganizationClient.getEmployee("1", B) }!!.name)

        // Clearing empties the stored company list.
        await { OrganizationClient.clearOrganization() }
        assertTrue(await { DbCore.daoOrganization.queryCompanyList() }.isEmpty())
    }

    @Test
    fun organizationChangeReloadsAndRaisesEvent() {
        login(A)
        // The tree is loaded first, so the reload after the change replaces stored data.
        await { OrganizationClient.getCompanyList(true) }
        server.changeOrganization("""[{"companyId":3,"companyName":"新公司","departmentList":[],"employeeList":[]}]""")
        // The change is pushed over the socket and raises event 62, which is why these tests use
        // login rather than signIn.
        until { event(62) }
        assertEquals(listOf("新公司"), await { OrganizationClient.getCompanyList(false) }!!.map { it.companyName })
    }

    @Test
    fun lettersKeepCharactersWithoutReading() {
        login(A)
        server.changeOrganization("""[{"companyId":3,"companyName":"B座3号楼","departmentList":[],"employeeList":[]}]""")
        until { event(62) }
        // Characters with a reading become lower-case pinyin syllables, digits and Latin letters
        // are kept lower-cased, and all are joined by commas.
        assertEquals("b,zuo,3,hao,lou", await { OrganizationClient.getCompanyList(false) }!!.single().letters)
    }

    @Test
    fun orgUrlChangeReachesTheNewServer() {
        signIn(A)
        // Port 1 is unreachable, so a fetch gives an empty list instead of failing; pointing back
        // at the server's URL restores the two companies.
        await { CoreServe.startUp("http://127.0.0.1:1/", server.imUrl, server.wssUrl, "appId", "appKey") }
        assertTrue(await { OrganizationClient.getCompanyList(true) }!!.isEmpty())
        await { CoreServe.startUp(server.orgUrl, server.imUrl, server.wssUrl, "appId", "appKey") }
        assertEquals(2, await { OrganizationClient.getCompanyList(true) }!!.size)
    }
}
