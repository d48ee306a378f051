// Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns the push service's broadcast into the command, pass-through and notification callbacks and shows notification messages.
package com.xiaomi.mipush.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * In this stub the receiver posts each notification message itself, on channel "mipush" with an id
 * taken from the intent's hash, before calling onNotificationMessageArrived, and its click comes
 * back to the same class as a "clicked" broadcast, whereas in the Xiaomi SDK the push service
 * shows the notification.
 */
abstract class PushMessageReceiver : BroadcastReceiver() {

    open fun onCommandResult(context: Context, message: MiPushCommandMessage) {}

    open fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {}

    open fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {}

    open fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {}

    open fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {}

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra(TYPE)) {
            TYPE_COMMAND -> MiPushCommandMessage(intent).let {
                onCommandResult(context, it)
                if (it.command == MiPushClient.COMMAND_REGISTER) onReceiveRegisterResult(context, it)
            }
            TYPE_PASS_THROUGH -> onReceivePassThroughMessage(context, MiPushMessage(intent))
            TYPE_NOTIFICATION -> {
                notify(context, intent)
                onNotificationMessageArrived(context, MiPushMessage(intent))
            }
            TYPE_CLICKED -> onNotificationMessageClicked(context, MiPushMessage(intent))
        }
    }

    /** The service shows a notification message; its click comes back as onNotificationMessageClicked. */
    private fun notify(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "推送通知", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val id = intent.hashCode()
        val click = Intent(intent).setComponent(ComponentName(context, javaClass)).putExtra(TYPE, TYPE_CLICKED)
        val notification = NotificationCompat.Builder(context, CHANNEL).setAutoCancel(true)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setContentTitle(intent.getStringExtra(MiPushMessage.EXTRA_TITLE))
            .setContentText(intent.getStringExtra(MiPushMessage.EXTRA_CONTENT))
            .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        manager.notify(CHANNEL, id, notification)
    }

    companion object {
        const val ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE"
        const val TYPE = "type"
        const val TYPE_COMMAND = "command"
        const val TYPE_PASS_THROUGH = "pass_through"
        const val TYPE_NOTIFICATION = "notification"
        const val TYPE_CLICKED = "clicked"
        private const val CHANNEL = "mipush"
    }
}
