/*
 * Covers how each push receiver handles token, message and notification broadcasts, and how
 * Executor answers pending calls. Payloads that reach Executor's message listener land in
 * accepted, and tokens are read back from the Pusher shared preferences. Posted notifications come
 * from the NotificationManager shadow, and tapping one must start a view intent for link in a new
 * task. For PushReceiver the pass-through message is what reaches the listener. For
 * PushMessageReceiver and MzPushMessageReceiver it is the notification's content.
 */
package valvozo.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.huawei.hms.support.api.push.PushReceiver
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import valvozo.push.base.Executor
import valvozo.push.base.IRegisterCall
import valvozo.push.base.IUnRegisterCall

/** Each vendor's push service is played by broadcasting to the app's receiver as the service would. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A blocking queue, because the listener may run off the test thread. poll with a timeout
     * waits for it.
     */
    private val accepted = LinkedBlockingQueue<String>()
    /**
     * The deep link a notification carries. Tapping the notification must open exactly this URI.
     */
    private val link = "push://messages.app.example/message?topicId=12"

    @Before
    fun acceptPayloads() = Executor.registerMessageAccept { accepted.add(it) }

    private fun send(action: String, vararg extras: Pair<String, Any?>) {
        // setPackage limits the broadcast to this app. Idling the main looper delivers it before
        // send returns.
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtras(bundleOf(*extras)))
        ShadowLooper.idleMainLooper()
    }

    private fun storedToken() = app.getSharedPreferences("Pusher", Context.MODE_PRIVATE).getString("push_token", null)

    private fun shown(): Notification {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() requires exactly one notification to have been posted so far in the test.
        return shadowOf(manager).allNotifications.single()
    }

    private fun clickOpensLink(notification: Notification) {
        // Sending the content intent and idling lets Robolectric record the started activity.
        // NEW_TASK is needed because the start comes from outside an activity.
        notification.contentIntent.send()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.dataString)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun huaweiReceiver() {
        send(PushReceiver.ACTION, PushReceiver.TYPE to PushReceiver.TYPE_TOKEN, PushReceiver.EXTRA_TOKEN to "hw-token")
        assertEquals("hw-token", storedToken())
        // The message arrives as UTF-8 bytes and must reach the listener as the same text.
        send(PushReceiver.ACTION, PushReceiver.TYPE to PushReceiver.TYPE_MESSAGE, PushReceiver.EXTRA_MESSAGE to "透传".toByteArray())
        assertEquals("透传", accepted.poll(5, TimeUnit.SECONDS))
        // Here the notification's text is taken from the content extra.
        send(PushReceiver.ACTION, PushReceiver.TYPE to PushReceiver.TYPE_NOTIFICATION, "title" to "标题", "content" to "通知")
        assertEquals("通知", shown().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun xiaomiReceiver() {
        // A register command with resultCode 0 stores its first argument as the token.
        send(PushMessageReceiver.ACTION, PushMessageReceiver.TYPE to PushMessageReceiver.TYPE_COMMAND,
            "command" to "register", "arguments" to arrayListOf("mi-token"), "resultCode" to 0L)
        assertEquals("mi-token", storedToken())
        // a pass-through message is only logged; the notification's content reaches the listener
        send(PushMessageReceiver.ACTION, PushMessageReceiver.TYPE to PushMessageReceiver.TYPE_PASS_THROUGH, "content" to "透传")
        send(PushMessageReceiver.ACTION, PushMessageReceiver.TYPE to PushMessageReceiver.TYPE_NOTIFICATION,
            "title" to "标题", "content" to "通知", "extra" to bundleOf("extraMap" to link))
        assertEquals("通知", accepted.poll(5, TimeUnit.SECONDS))
        clickOpensLink(shown())
    }

    @Test
    fun meizuReceiver() {
        send(MzPushMessageReceiver.ACTION, MzPushMessageReceiver.TYPE to MzPushMessageReceiver.TYPE_REGISTER_STATUS,
            MzPushMessageReceiver.EXTRA_PUSH_ID to "mz-token")
        assertEquals("mz-token", storedToken())
        send(MzPushMessageReceiver.ACTION, MzPushMessageReceiver.TYPE to MzPushMessageReceiver.TYPE_MESSAGE, "content" to "透传")
        send(MzPushMessageReceiver.ACTION, MzPushMessageReceiver.TYPE to MzPushMessageReceiver.TYPE_NOTIFICATION,
            "title" to "标题", "content" to "通知", "self_define" to link)
        assertEquals("通知", accepted.poll(5, TimeUnit.SECONDS))
        val notification = shown()
        // The notification must use the mz module's launcher icon as its small icon.
        assertEquals(valvozo.push.mz.R.drawable.ic_launcher, notification.smallIcon.resId)
        clickOpensLink(notification)
    }

    @Test
    fun meizuFailedStatusFailsTheCaller() {
        val answers = mutableListOf<String>()
        // The register call is queued in Executor until a register-status broadcast answers it.
        Executor.execute(object : IRegisterCall {
            override fun success(token: String?) { answers += "registered $token" }
            override fun error(errorCode: Long, errorMsg: String?) { answers += "register error $errorCode" }
        })
        send(MzPushMessageReceiver.ACTION, MzPushMessageReceiver.TYPE to MzPushMessageReceiver.TYPE_REGISTER_STATUS,
            MzPushMessageReceiver.EXTRA_CODE to "110000")
        assertEquals(null, storedToken())
        Executor.execute(object : IUnRegisterCall {
            override fun success() { answers += "unregistered" }
            override fun error(errorCode: Long, errorMsg: String?) { answers += "unregister error $errorCode" }
        })
        send(MzPushMessageReceiver.ACTION, MzPushMessageReceiver.TYPE to MzPushMessageReceiver.TYPE_UNREGISTER_STATUS,
            MzPushMessageReceiver.EXTRA_CODE to "110000")
        assertEquals(listOf("register error 110000", "unregister error 110000"), answers)
    }
}
