// Stand-in for the Meizu push SDK's PushManager: register / unRegister answer with a register / unregister status broadcast to the app's MzPushMessageReceiver; getPushId reads the id it stored.
package com.meizu.cloud.pushsdk

import android.content.Context
import android.content.Intent
import android.provider.Settings
import java.util.UUID

object PushManager {
    internal const val PREFS = "mz_push_sdk"
    internal const val KEY_PUSH_ID = "push_id"

    /** The push id is derived from the app id, the package and the device. */
    @JvmStatic
    fun register(context: Context, appId: String, appKey: String) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val pushId = UUID.nameUUIDFromBytes("mz:$appId:${context.packageName}:$androidId".toByteArray()).toString().replace("-", "")
        send(context, MzPushMessageReceiver.TYPE_REGISTER_STATUS, pushId)
    }

    @JvmStatic
    fun unRegister(context: Context, appId: String, appKey: String) = send(context, MzPushMessageReceiver.TYPE_UNREGISTER_STATUS, null)

    @JvmStatic
    fun getPushId(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PUSH_ID, null)

    private fun send(context: Context, type: String, pushId: String?) {
        context.sendBroadcast(Intent(MzPushMessageReceiver.ACTION).setPackage(context.packageName)
            .putExtra(MzPushMessageReceiver.TYPE, type).putExtra(MzPushMessageReceiver.EXTRA_CODE, "200")
            .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId))
    }
}
