// Stand-in for the Xiaomi push SDK's MiPushClient: registerPush / unregisterPush answer through the "register" / "unregister" command results broadcast to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk

import android.content.Context
import android.content.Intent
import android.provider.Settings
import java.util.UUID

object MiPushClient {
    const val COMMAND_REGISTER = "register"
    const val COMMAND_UNREGISTER = "unregister"

    /** The regId is derived from the app id, the package and the device. */
    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val regId = UUID.nameUUIDFromBytes("mi:$appId:${context.packageName}:$androidId".toByteArray()).toString()
        sendCommand(context, COMMAND_REGISTER, arrayListOf(regId))
    }

    @JvmStatic
    fun unregisterPush(context: Context) = sendCommand(context, COMMAND_UNREGISTER, arrayListOf())

    private fun sendCommand(context: Context, command: String, arguments: ArrayList<String>) {
        context.sendBroadcast(Intent(PushMessageReceiver.ACTION).setPackage(context.packageName)
            .putExtra(PushMessageReceiver.TYPE, PushMessageReceiver.TYPE_COMMAND)
            .putExtra(MiPushCommandMessage.EXTRA_COMMAND, command)
            .putStringArrayListExtra(MiPushCommandMessage.EXTRA_ARGUMENTS, arguments)
            .putExtra(MiPushCommandMessage.EXTRA_RESULT_CODE, 0L))
    }
}
