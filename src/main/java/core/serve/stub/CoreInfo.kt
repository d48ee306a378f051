package core.serve.stub

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import core.common.get
import core.common.put
import core.serve.BaseInfo
import java.util.UUID

/**
 * The service's settings (app id and key, server addresses), its IM token and device id, and the
 * session, which BaseInfo keeps in the "message_constants" preferences that CoreServe.init reads
 * back; every read and write of them holds the preferences object as the lock.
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

    private val session = BaseInfo(mApplication)
    val appToken get() = session.appToken
    val account get() = session.account
    val name get() = session.name
    val face get() = session.face
    val companyId get() = session.companyId

    private val mStorage: SharedPreferences =
        mApplication.getSharedPreferences("message_constants", Context.MODE_PRIVATE)

    /** IM token from register; empty until registered. */
    var token: String = synchronized(mStorage) { mStorage.get("token") }
        private set

    /** Random id of this installation, kept across runs. */
    val deviceUuid: String = mStorage.get("deviceUuid").ifEmpty {
        UUID.randomUUID().toString().also { mStorage.edit { put("deviceUuid", it) } }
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
            if (account != this.account) putToken("")
            session.login(appToken, companyId, account, name, face)
        }
    }

    /** BaseInfo's logout also removes the stored IM token. */
    fun logout() {
        synchronized(mStorage) {
            session.logout()
            token = ""
        }
    }

    fun setCompanyId(companyId: String) = session.setCompanyId(companyId)

    fun putToken(token: String) {
        synchronized(mStorage) {
            mStorage.edit {
                put("token", token)
            }
            this.token = token
        }
    }
}
