/*
 * Fetches the whole organization tree from a server and replaces the local copy with it.
 * tryContactsServe builds one Retrofit client for the current orgUrl on first use, rebuilds it
 * when that url changes, and runs a block with it on the IO dispatcher. loadOrganization uses it
 * to download all companies, flattens their departments and employees into three lists with
 * letters set via Pinyin, then clears and refills the organization tables. Two mutexes guard
 * client creation and the reload separately.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.Pinyin
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.stub.CoreInfo
import core.serve.stub.ICoreStub
import core.serve.vo.Company
import core.serve.vo.Department
import core.serve.vo.Employee
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 *  function: 1:拉取数据; 2:更新数据库
 */
class OrganizationImpl(
    private val mConstants: CoreInfo, private val mCoreServe: ICoreStub
) {

    /**
     * Client cached across calls; null until orgUrl is non-empty and the first call builds it.
     */
    private var mContactsServe: OrganizationServe? = null
    /**
     * Url the cached client was built for, compared with orgUrl on each call to spot a change.
     */
    private var mBaseUrl: String = ""

    private val mMutexInit = Mutex()
    /**
     * Serializes reloads so one refresh's delete and insert cannot interleave with another's.
     */
    private val mMutexReLoad = Mutex()

    /**
     * Yields null when orgUrl is empty, when no client exists, or when any Exception is thrown,
     * which is logged instead of propagated.
     */
    private suspend inline fun <T> tryContactsServe(crossinline block: suspend CoroutineScope.(OrganizationServe) -> T?): T? {
        return withContext(Dispatchers.IO) {
            Timber.i("IOrganizationStub=> tryContactsServe ${mConstants.orgUrl}")
            try {
                //必须先获取到url
                if (mConstants.orgUrl.isEmpty()) return@withContext null
                // The unlocked check skips the mutex once a client exists for the current orgUrl.
                // The checks repeated under the lock let concurrent first callers build only one
                // client.
                if (mContactsServe == null || mBaseUrl != mConstants.orgUrl) {
                    mMutexInit.withLock {
                        // A changed url drops the old client so the next step builds one against
                        // the new base.
                        if (mBaseUrl != mConstants.orgUrl) {
                            mContactsServe = null
                            mBaseUrl = mConstants.orgUrl
                        }
                        if (mBaseUrl.isNotEmpty() && mContactsServe == null) {
                            mContactsServe = RetrofitFactory.createOkHttpClient().run {
                                Retrofit.Builder().baseUrl(mBaseUrl.toHttpUrl())
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .addCallAdapterFactory(ResultCallAdapterFactory())
                                    .client(build()).build().create(OrganizationServe::class.java)
                            }
                        }
                    }
                }
                mContactsServe?.let { block(it) }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun loadOrganization(): Boolean {
        return tryContactsServe {
            Timber.i("Organization=> refresh")
            mMutexReLoad.withLock {
                // A null obj makes the let below yield null, so the method returns false and the
                // tables stay untouched.
                val response = it.getContactsAll(mConstants.appToken).checkOauth(mCoreServe).obj
                response?.let { list ->
                    val companyList = ArrayList<Company>()
                    val departmentList = ArrayList<Department>()
                    val employeeList = ArrayList<Employee>()
                    list.forEach { company ->
                        company.letters = company.companyName?.let { name -> with(Pinyin) { name.pinyin() } }
                        companyList += company
                        company.departmentList?.forEach { department ->
                            department.letters = with(Pinyin) { department.name.pinyin() }
                            // Departments without a parent get 0, and employees without a
                            // department likewise get 0 below.
                            department.parentId ?: run { department.parentId = 0 }
                            departmentList += department
                        }
                        company.employeeList?.forEach { employee ->
                            employee.letters = employee.name?.let { name -> with(Pinyin) { name.pinyin() } }
                            employee.departmentId ?: run { employee.departmentId = 0 }
                            employeeList += employee
                        }
                    }
                    // All three tables are cleared before the insert, so the result holds only
                    // what this response returned.
                    with(DbCore.daoOrganization) {
                        deleteCompany()
                        deleteDepartment()
                        deleteEmployee()
                        insert(companyList, departmentList, employeeList)
                    }
                    true
                }
            }
        } ?: false
    }

}
