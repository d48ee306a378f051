/*
 * Shared helpers: joining list items into a delimited string, turning a 401 result into a server
 * logout plus an exception, and posting a message notification. notifyMessage fetches the
 * notification manager and its channel on the main dispatcher, then builds the notification on
 * Default. If building the notification from parsed MessageContent throws, it falls back to a
 * generic chat notification built from the raw text. The result is posted back on main.
 */
package core.serve

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.R

import core.common.JSON
import core.common.network.Result
import core.serve.stub.ICoreStub
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import core.serve.vo.MessageContent
import core.serve.vo.Topic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A separator goes before every item except when the builder is still empty, so listOf(1, 2, 3)
 * gives "1,2,3" and an empty list gives "". Leading items that print as empty add no separator, so
 * listOf("", "a") gives "a".
 */
@JvmOverloads
fun <T> List<T>.toJoinString(separator: Char = ','): String {
    val builder = StringBuilder()
    forEach {
        if (builder.isNotEmpty()) {
            builder.append(separator)
        }
        builder.append(it)
    }
    return builder.toString()
}

/**
 * Any result other than 401 is returned unchanged. A 401 first calls logoutServe on the stub and
 * then throws, so callers never receive a 401 result.
 */
internal fun <T> Result<T>.checkOauth(coreStub: ICoreStub): Result<T> {
    if (this.code != 401) {
        return this
    } else {
        coreStub.logoutServe()
        throw java.lang.Exception("401 oauth fail")
    }
}

//<!----------------------------------通知------------------------------------>

/**消息通知渠道*/
private const val IM_MESSAGE = "im_push"
private const val AUTHORITY = "messages.app.example"

suspend fun notifyMessage(context: Context, topic: Topic?, message: Message) {
    withContext(Dispatchers.Default) {
        val manager = withContext(Dispatchers.Main) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26. The lookup stops the channel from being created
            // again on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (manager.getNotificationChannel(IM_MESSAGE) == null) {
                    manager.createNotificationChannel(
                        NotificationChannel(IM_MESSAGE, "消息通知", NotificationManager.IMPORTANCE_LOW)
                    )
                }
            }
            manager
        }
        //消息
        val notification = try {
            // A null content gives a null notification, so nothing is posted. Any exception in
            // this block, such as from parsing, switches to the chat notification in the catch
            // branch.
            val messageContent = message.content?.let {
                JSON.fromJson<MessageContent>(it, object : TypeToken<MessageContent>() {}.type)
            }
            if (messageContent != null) {
                NotificationCompat.Builder(context, IM_MESSAGE).setAutoCancel(true)
                    .setContentTitle(messageContent.title)
                    .setContentText(messageContent.desc)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher).apply {
                        messageContent.url?.let {
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent
                            // and refreshes its extras on every call; API 31+ needs FLAG_IMMUTABLE.
                            PendingIntent.getActivity(context, 0, Intent(
                                Intent.ACTION_VIEW, Uri.parse("push://" + AUTHORITY + "/message")
                            ).apply {
                                putExtra("url", it)
                            }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)?.let {
                                setContentIntent(it)
                            }
                        }
                    }.build()
            } else {
                null
            }
        } catch (e: Exception) {
            // For a topic of type 1, the caller's Topic is changed in place. Its name and
            // thumbnail are taken from the user that queryUserWithOutSelf returns for the current
            // account, with the name being the nickname, or member when the nickname is null.
            topic?.let {
                if (it.type == 1) {
                    val user = DbCore.daoTopicUser.queryUserWithOutSelf(it.topicId, CoreServe.account)
                    if (user != null) {
                        it.thumbnail = user.thumbnail
                        it.name = user.nickname ?: user.member
                    }
                }
            }
            NotificationCompat.Builder(
                context, IM_MESSAGE
            ).setAutoCancel(true)
                .setContentTitle(topic?.name ?: "收到聊天消息")
                .setContentText(message.content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher).apply {
                    // A tap opens the push message URI with topicId as a string extra. Without a
                    // topicId, the notification has no content intent.
                    message.topicId?.let {
                        PendingIntent.getActivity(context, 0, Intent(
                            Intent.ACTION_VIEW, Uri.parse("push://$AUTHORITY/message")
                        ).apply {
                            putExtra("topicId", it.toString())
                        }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)?.let {
                            setContentIntent(it)
                        }
                    }
                }.build()
        }
        notification?.let {
            withContext(Dispatchers.Main) {
                // The notification id is always 0, so each new message replaces the previous
                // notification instead of adding another.
                manager.notify(0, it)
            }
        }
    }
}

//</---------------------------------通知------------------------------------->
