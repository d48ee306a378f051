/*
 * Serves organization data (companies, departments and employees) from the local DbCore
 * organization DAO, and refills it from the remote serve when the cached company list is empty or
 * a refresh is forced. Every method switches to the IO dispatcher. One mutex serialises the remote
 * load and the clearing of the three tables, so they do not interleave. Company results get their
 * departmentList and employeeList filled by further DAO queries.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Company
import core.serve.vo.EmployeeInfo
import core.serve.vo.Organization
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

object OrganizationClient {
    /**
     * Held only by loadOrganization and clearOrganization; the query methods read without it.
     */
    private val mMutexOrganizationLock = Mutex()

    /**
     * 通过服务加载组织架构，出错时返回 null
     */
    private suspend fun loadOrganization() : Boolean? = withContext(Dispatchers.IO) {
        mMutexOrganizationLock.withLock {
            withContext(Dispatchers.IO) {
                try {
                    CoreServe.mClient.getServe().loadOrganization()
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
            }
        }
    }

    suspend fun clearOrganization() {
        withContext(Dispatchers.IO) {
            mMutexOrganizationLock.withLock {
                DbCore.daoOrganization.apply {
                    deleteCompany()
                    deleteDepartment()
                    deleteEmployee()
                }
            }
        }
    }

    /**
     * 获取公司列表
     */
    suspend fun getCompanyList(forceUpdate: Boolean): List<Company>? = withContext(Dispatchers.IO) {
        DbCore.daoOrganization.let {
            var companyList = if (forceUpdate) {
                null
            } else {
                it.queryCompanyList()
            }
            // A forced refresh or an empty cache triggers one remote load, then a re-read; the
            // load's result is ignored, so a failed load returns whatever the database holds.
            if (null == companyList || companyList.isEmpty()) {
                loadOrganization()
                companyList = it.queryCompanyList()
            }
            companyList?.forEach { company ->
                company.departmentList = it.queryDepartmentList(company.companyId, 0)
                company.employeeList = it.queryEmployeeList(company.companyId, 0)
            }
            companyList
        }
    }

    /**
     * 根据公司ID，部门ID查询部门和员工
     */
    suspend fun queryDepartmentList(companyId: Long, departmentId: Long): Company? = withContext(Dispatchers.IO) {
        DbCore.daoOrganization.let {
            val company = it.queryCompany(companyId)
            company?.apply {
                departmentList = it.queryDepartmentList(companyId, departmentId)
                employeeList = it.queryEmployeeList(companyId, departmentId)
            }
        }
    }

    /**
     * 查询公司、部门、员工
     */
    suspend fun queryOrganizationLike(keyword: String): Organization? = withContext(Dispatchers.IO) {
        val organization = Organization()
        DbCore.daoOrganization.apply {
            // The keyword gets a trailing %, so "ab" becomes "ab%", a prefix pattern for the DAO's
            // Like queries.
            organization.companyList = queryCompanyLike("$keyword%")
            organization.departmentList = queryDepartmentLike("$keyword%")
            organization.employeeList = queryEmployeeLike("$keyword%")
        }
        // Null only when all three results are null; empty lists still produce an Organization.
        if (null == organization.companyList && null == organization.departmentList && null == organization.employeeList) {
            return@withContext null
        }
        organization
    }

    /**
     * 根据公司ID和电话号码查询用户
     */
    suspend fun getEmployee(companyId: String, phone: String): EmployeeInfo? = withContext(Dispatchers.IO) {
        // Reads the DAO directly, with no remote load and no mutex.
        DbCore.daoOrganization.queryEmployeeInfo(companyId, phone)
    }
}
