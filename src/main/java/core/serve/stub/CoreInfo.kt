package core.serve.stub

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import core.common.get
import core.common.put
import java.util.UUID

/**
 * The service's settings (app id and key, server addresses) and session: the session, the IM
 * token and the device id are kept in the "message_constants" preferences, which CoreServe.init
 * reads back; every read and write of them holds the preferences object as the lock.
 */
class CoreInfo(mApplication: Application) {

    var appId: String = ""
        private set
    var appKey: String = ""
        private set
    var orgUrl: String = ""
        private set
    var imUrl: String = ""
        private set
    var wssUrl: String = ""
        private set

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

    /** IM token from register; empty until registered. */
    var token: String = ""
        private set

    private val mStorage: SharedPreferences =
        mApplication.getSharedPreferences("message_constants", Context.MODE_PRIVATE)

    /** Random id of this installation, kept across runs. */
    val deviceUuid: String = mStorage.get("deviceUuid").ifEmpty {
        UUID.randomUUID().toString().also { mStorage.edit { put("deviceUuid", it) } }
    }

    init {
        synchronized(mStorage) {
            appToken = mStorage.get("appToken")
            account = mStorage.get("account")
            companyId = mStorage.get("companyId")
            name = mStorage.get("name")
            face = mStorage.get("face")
            token = mStorage.get("token")
        }
    }

    fun init(appId: String, appKey: String, orgUrl: String, imUrl: String, wssUrl: String) {
        this.appId = appId
        this.appKey = appKey
        setUrl(orgUrl, imUrl, wssUrl)
    }

    fun setUrl(orgUrl: String, imUrl: String, wssUrl: String) {
        this.orgUrl = orgUrl
        this.imUrl = imUrl
        this.wssUrl = wssUrl
    }

    /**
     * Another account drops the IM token, so the next IM call registers the new account.
     */
    fun login(appToken: String, companyId: String, account: String, name: String, face: String) {
        synchronized(mStorage) {
            mStorage.edit {
                put("appToken", appToken)
                put("account", account)
                put("face", face)
                put("companyId", companyId)
                put("name", name)
                if (account != this@CoreInfo.account) remove("token")
            }
            if (account != this.account) token = ""
            this.appToken = appToken
            this.companyId = companyId
            this.account = account
            this.name = name
            this.face = face
        }
    }

    fun logout() {
        synchronized(mStorage) {
            mStorage.edit {
                remove("appToken")
                remove("account")
                remove("face")
                remove("companyId")
                remove("name")
                remove("token")
            }
            appToken = ""
            companyId = ""
            account = ""
            name = ""
            face = ""
            token = ""
        }
    }

    fun setCompanyId(companyId: String) {
        synchronized(mStorage) {
            mStorage.edit {
                put("companyId", companyId)
            }
            this.companyId = companyId
        }
    }

    fun putToken(token: String) {
        synchronized(mStorage) {
            mStorage.edit {
                put("token", token)
            }
            this.token = token
        }
    }
}
