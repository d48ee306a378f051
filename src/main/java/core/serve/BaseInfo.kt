/*
 * Keeps the signed-in user's token, account, name, face and company id both in fields and in a
 * private preferences file, and loads them once when the object is built. Each writer locks on the
 * preferences object. It edits storage first and then updates the fields, so the stored and
 * in-memory copies change together.
 */
package core.serve

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import core.common.get
import core.common.put

import timber.log.Timber

class BaseInfo constructor(mApplication: Application) {

    /**
     * The setters are private, so these values change only through init, login, logout and
     * setCompanyId.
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

    private val mStorage: SharedPreferences =
        mApplication.getSharedPreferences("message_constants", Context.MODE_PRIVATE)

    /**
     * All five values are stored and then assigned inside one lock, so a concurrent logout or
     * setCompanyId cannot interleave between the storage edit and the field updates.
     */
    fun login(appToken: String, companyId: String, account: String, name: String, face: String) {
        synchronized(mStorage) {
            mStorage.edit {
                put("appToken", appToken)
                put("account", account)
                put("face", face)
                put("companyId", companyId)
                put("name", name)
            }
            this.appToken = appToken
            this.companyId = companyId
            this.account = account
            this.name = name
            this.face = face
            Timber.e(account)
        }
    }

    fun logout() {
        synchronized(mStorage) {
            mStorage.edit {
                remove("appToken")
                remove("account")
                remove("face")
                remove("companyId")
                remove("token")
            }
            appToken = ""
            companyId = ""
            account = ""
            face = ""
        }
    }

    /**
     * This block depends on mStorage being declared above it, because Kotlin runs property
     * initialisers and init blocks from top to bottom.
     */
    init {
        appToken = mStorage.get("appToken")
        account = mStorage.get("account")
        companyId = mStorage.get("companyId")
        name = mStorage.get("name")
        face = mStorage.get("face")
    }

    /**
     * The check reads the stored token, not the appToken field, so the answer follows whatever
     * login or logout last wrote to storage.
     */
    fun isLogin(): Boolean {
        synchronized(mStorage) { return mStorage.get("appToken").isNotEmpty() }
    }

    fun setCompanyId(companyId: String) {
        synchronized(mStorage) {
            mStorage.edit {
                put("companyId", companyId)
            }
            this.companyId = companyId
        }
    }
}
