// Stand-in for the Meizu push SDK's MzPushMessageReceiver: turns the push service's broadcast into the register, pass-through and notification callbacks and shows notification messages with the receiver's icons.
package com.meizu.cloud.pushsdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

abstract class MzPushMessageReceiver : BroadcastReceiver() {

    @Deprecated("onRegisterStatus")
    open fun onRegister(context: Context, pushId: String) {}

    open fun onMessage(context: Context, message: String) {}

    open fun onMessage(context: Context, intent: Intent) {}

    open fun onMessage(context: Context, message: String, platformExtra: String?) = onMessage(context, message)

    @Deprecated("onUnRegisterStatus")
    open fun onUnRegister(context: Context, success: Boolean) {}

    /**
     * This stub's onReceive never calls onPushStatus, onSubTagsStatus or onSubAliasStatus. The SDK
     * reports the results of push-switch, tag and alias requests through them.
     */
    open fun onPushStatus(context: Context, pushSwitchStatus: PushSwitchStatus) {}

    open fun onRegisterStatus(context: Context, registerStatus: RegisterStatus) {}

    open fun onUnRegisterStatus(context: Context, unRegisterStatus: UnRegisterStatus) {}

    open fun onSubTagsStatus(context: Context, subTagsStatus: SubTagsStatus) {}

    open fun onSubAliasStatus(context: Context, subAliasStatus: SubAliasStatus) {}

    open fun onUpdateNotificationBuilder(pushNotificationBuilder: PushNotificationBuilder) {}

    open fun onNotificationArrived(context: Context, mzPushMessage: MzPushMessage) {}

    open fun onNotificationClicked(context: Context, mzPushMessage: MzPushMessage) {}

    open fun onNotificationDeleted(context: Context, mzPushMessage: MzPushMessage) {}

    open fun onNotifyMessageArrived(context: Context, message: String) {}

    override fun onReceive(context: Context, intent: Intent) {
        val code = intent.getStringExtra(EXTRA_CODE) ?: "200"
        when (intent.getStringExtra(TYPE)) {
            TYPE_REGISTER_STATUS -> {
                val pushId = intent.getStringExtra(EXTRA_PUSH_ID)
                context.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE).edit { putString(PushManager.KEY_PUSH_ID, pushId) }
                onRegisterStatus(context, RegisterStatus(code, pushId))
            }
            TYPE_UNREGISTER_STATUS -> {
                context.getSharedPreferences(PushManager.PREFS, Context.MODE_PRIVATE).edit { remove(PushManager.KEY_PUSH_ID) }
                onUnRegisterStatus(context, UnRegisterStatus(code, code == "200"))
            }
            TYPE_MESSAGE -> onMessage(context, intent.getStringExtra(MzPushMessage.EXTRA_CONTENT).orEmpty(), intent.getStringExtra(EXTRA_PLATFORM_EXTRA))
            TYPE_NOTIFICATION -> {
                notify(context, intent)
                onNotificationArrived(context, MzPushMessage(intent))
            }
            TYPE_CLICKED -> onNotificationClicked(context, MzPushMessage(intent))
            TYPE_DELETED -> onNotificationDeleted(context, MzPushMessage(intent))
        }
    }

    /** The SDK shows a notification message with the icons from onUpdateNotificationBuilder; click and dismiss come back as callbacks. */
    private fun notify(context: Context, intent: Intent) {
        val builder = PushNotificationBuilder().also { onUpdateNotificationBuilder(it) }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "推送通知", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val id = intent.hashCode()
        fun back(type: String) = PendingIntent.getBroadcast(context, id, Intent(intent).setComponent(ComponentName(context, javaClass))
            .putExtra(TYPE, type).setData(android.net.Uri.parse("mzpush:$type/$id")), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL).setAutoCancel(true)
            .setSmallIcon(builder.statusbarIcon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setLargeIcon(builder.largeIcon.takeIf { it != 0 }?.let { BitmapFactory.decodeResource(context.resources, it) })
            .setContentTitle(intent.getStringExtra(MzPushMessage.EXTRA_TITLE))
            .setContentText(intent.getStringExtra(MzPushMessage.EXTRA_CONTENT))
            .setContentIntent(back(TYPE_CLICKED)).setDeleteIntent(back(TYPE_DELETED))
            .build()
        manager.notify(CHANNEL, id, notification)
    }

    companion object {
        const val ACTION = "com.meizu.flyme.push.intent.MESSAGE"
        const val TYPE = "type"
        const val TYPE_REGISTER_STATUS = "register_status"
        const val TYPE_UNREGISTER_STATUS = "unregister_status"
        const val TYPE_MESSAGE = "message"
        const val TYPE_NOTIFICATION = "notification"
        const val TYPE_CLICKED = "clicked"
        const val TYPE_DELETED = "deleted"
        const val EXTRA_CODE = "code"
        const val EXTRA_PUSH_ID = "push_id"
        const val EXTRA_PLATFORM_EXTRA = "platform_extra"
        private const val CHANNEL = "mzpush"
    }
}
