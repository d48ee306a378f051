/*
 * Keeps the signed-in session for the app and passes each core-service call through one lazily
 * built connection. init must run first: it stores the Application that the connection needs and
 * loads the saved session fields. Every suspend call switches to the IO dispatcher and goes
 * through tryCatchWith, which logs failures and returns null. Events from the connection reach
 * observers as LiveData, with logout kept apart from all other codes.
 */
package core.serve

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.common.get
import core.serve.client.CoreConnection
import core.serve.client.MessageClient
import core.serve.client.OrganizationClient
import core.serve.client.stopWebSocket
import core.serve.repository.db.DbCore
import core.serve.vo.EventPack
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object CoreServe {

    /**
     * Read only when mClient is first built, so touching mClient before init throws.
     */
    private lateinit var mApplication: Application

    /**
     * These fields can only be written from this object; an empty appToken is what isLogin treats
     * as signed out.
     */
    var appToken: String = ""
        private set
    var account: String = ""
        private set
    var name: String = ""
        private set
    var face: String = ""
        private set
    var companyId: String = ""
        private set

    /**
     * postValue lets the connection's callback publish from any thread; several posts before the
     * main thread runs deliver only the last one.
     */
    private val eventShared = MutableLiveData<EventPack>()
    private val eventLogout = MutableLiveData<Int>()

    internal val mClient: CoreConnection by lazy {
        object : CoreConnection(mApplication) {
            override fun event(code: Int, data: String) {
                Timber.i("Event  $code ")
                if (code != Event.LOGOUT) {
                    Timber.i("Event  post ")
                    eventShared.postValue(EventPack(code, data))
                } else {
                    // Code 1 means the session ended on the service side
                    appToken = ""
                    eventLogout.postValue(1)
                }
            }
        }
    }

    fun init(application: Application) {
        mApplication = application
        DbCore.init(application)

        // The service keeps the session in these preferences (CoreInfo).
        val sp = mApplication.getSharedPreferences("message_constants", Context.MODE_PRIVATE)
        // Fields are loaded only here; this object never writes them back to the preferences.
        appToken = sp.get("appToken")
        account = sp.get("account")
        companyId = sp.get("companyId")
        name = sp.get("name")
        face = sp.get("face")

        // Only the token's presence is logged, never its value.
        Timber.i("CoreServe=> ${if (appToken.isNotEmpty()) "***" else ""},$account,$companyId,$name,$face")
    }

    suspend fun startUp(
        orgUrl: String,
        imUrl: String,
        wssUrl: String,
        appId: String,
        appKey: String,
    ) = withContext(Dispatchers.IO) {
        // Yields null if the connection or the call fails.
        tryCatchWith {
            it.init(appId, appKey, orgUrl, imUrl, wssUrl)
        }
    }

    suspend fun login(
        appToken: String,
        companyId: String,
        account: String,
        name: String,
        face: String
    ) = withContext(Dispatchers.IO) {
        // Resetting to 0 lets a later logout post of 1 reach observers as a change.
        eventLogout.postValue(0)
        // Fields are set before the remote call, so isLogin is true even if that call fails.
        this@CoreServe.appToken = appToken
        this@CoreServe.companyId = companyId
        this@CoreServe.account = account
        this@CoreServe.name = name
        this@CoreServe.face = face
        tryCatchWith {
            it.login(appToken, companyId, account, name, face)
        }
    }

    suspend fun logout() = withContext(Dispatchers.IO) {
        // Clearing the fields first makes isLogin false at once; the socket and organization
        // teardown still run, because tryCatchWith does not rethrow.
        appToken = ""
        companyId = ""
        account = ""
        name = ""
        face = ""
        tryCatchWith {
            it.logout()
        }
        Timber.e("stopWebSocket start")
        MessageClient.stopWebSocket()
        Timber.e("stopWebSocket end")
        OrganizationClient.clearOrganization()
        // Makes logout return Unit rather than the teardown's result.
        return@withContext
    }

    suspend fun setCompanyId(companyId: String) = withContext(Dispatchers.IO) {
        this@CoreServe.companyId = companyId
        tryCatchWith {
            it.setCompanyId(companyId)
        }
    }

    fun isLogin() = appToken.isNotEmpty()

    // Runs block against the connected core service; failures are logged and yield null
    internal suspend inline fun <T> tryCatchWith(
        context: CoroutineContext = Dispatchers.IO,
        crossinline block: suspend CoroutineScope.(serve: ICore) -> T
    ) =
        withContext(context) {
            return@withContext try {
                // The service is fetched again for each call.
                block(mClient.getServe())
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }

    /**
     * Callers get a read-only view; only the connection's callback posts to it.
     */
    fun event(): LiveData<EventPack> {
        return eventShared
    }

    fun logoutEvent(): LiveData<Int> {
        return eventLogout
    }

    suspend fun test() {
        tryCatchWith {
            it.test()
        }
    }
}
