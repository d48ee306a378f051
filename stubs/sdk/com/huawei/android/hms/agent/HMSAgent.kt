// Stand-in for the HMS Agent (HMSAgent.init, HMSAgent.Push.getToken/deleteToken); the push service answers getToken by broadcasting the app's token to its PushReceiver.
package com.huawei.android.hms.agent

import android.app.Application
import android.content.Intent
import android.provider.Settings
import com.huawei.hms.support.api.push.PushReceiver
import java.util.UUID

object HMSAgent {
    private var application: Application? = null

    @JvmStatic
    fun init(application: Application): Boolean {
        this.application = application
        return true
    }

    object Push {
        fun interface GetTokenHandler { fun onResult(rtnCode: Int) }
        fun interface DeleteTokenHandler { fun onResult(rtnCode: Int) }

        /** -1000 without init (DCodeError), else 0 and the token follows through PushReceiver.onToken. */
        @JvmStatic
        fun getToken(handler: GetTokenHandler) {
            val app = application ?: return handler.onResult(-1000)
            handler.onResult(0)
            val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
            val token = UUID.nameUUIDFromBytes("hms:${app.packageName}:$androidId".toByteArray()).toString().replace("-", "")
            app.sendBroadcast(Intent(PushReceiver.ACTION).setPackage(app.packageName)
                .putExtra(PushReceiver.TYPE, PushReceiver.TYPE_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, token))
        }

        @JvmStatic
        fun deleteToken(token: String, handler: DeleteTokenHandler) {
            handler.onResult(if (application == null) -1000 else 0)
        }
    }
}
