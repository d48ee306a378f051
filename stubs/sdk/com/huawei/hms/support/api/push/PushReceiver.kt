// Stand-in for HMS Push's PushReceiver: turns the push service's broadcast into onToken / onPushMsg / onEvent and shows notification messages.
package com.huawei.hms.support.api.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat

abstract class PushReceiver : BroadcastReceiver() {

    /**
     * Only NOTIFICATION_OPENED exists here, while the SDK's Event has further values.
     */
    enum class Event { NOTIFICATION_OPENED }

    open fun onToken(context: Context, token: String) {}

    open fun onToken(context: Context, token: String, extras: Bundle) = onToken(context, token)

    open fun onPushMsg(context: Context, msg: ByteArray, bundle: Bundle): Boolean = false

    open fun onEvent(context: Context, event: Event, extras: Bundle) {}

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras ?: Bundle()
        when (intent.getStringExtra(TYPE)) {
            TYPE_TOKEN -> onToken(context, intent.getStringExtra(EXTRA_TOKEN) ?: return, extras)
            TYPE_MESSAGE -> onPushMsg(context, intent.getByteArrayExtra(EXTRA_MESSAGE) ?: return, extras)
            TYPE_NOTIFICATION -> notify(context, intent)
            TYPE_OPENED -> onEvent(context, Event.NOTIFICATION_OPENED, extras)
        }
    }

    /** The service shows a notification message itself; a click comes back as Event.NOTIFICATION_OPENED. */
    private fun notify(context: Context, intent: Intent) {
        // Here the app's own receiver posts the notification on its hms_push channel. The real
        // push service shows notification messages without running app code.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "推送通知", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val id = intent.hashCode()
        val click = Intent(intent).setComponent(ComponentName(context, javaClass)).putExtra(TYPE, TYPE_OPENED)
        val notification = NotificationCompat.Builder(context, CHANNEL).setAutoCancel(true)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setContentTitle(intent.getStringExtra(EXTRA_TITLE)).setContentText(intent.getStringExtra(EXTRA_CONTENT))
            .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        manager.notify(CHANNEL, id, notification)
    }

    companion object {
        const val ACTION = "com.huawei.android.push.intent.RECEIVE"
        const val TYPE = "type"
        const val TYPE_TOKEN = "token"
        const val TYPE_MESSAGE = "message"
        const val TYPE_NOTIFICATION = "notification"
        const val TYPE_OPENED = "opened"
        const val EXTRA_TOKEN = "device_token"
        const val EXTRA_MESSAGE = "msg_data"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CONTENT = "content"
        private const val CHANNEL = "hms_push"
    }
}
