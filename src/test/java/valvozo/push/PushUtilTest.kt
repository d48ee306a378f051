/*
 * Tests how PushUtil picks a pusher from ROM system properties, and its token flow. rom sets the
 * detection properties, and awaitIdling runs a suspending call on an IO coroutine while it pumps
 * the main looper, so the broadcasts the receivers rely on arrive while the call waits. The cases
 * are getToken registering through each pusher, timing out with null, returning a cached token
 * without broadcasting, unregister clearing the token, and Executor answering every queued
 * register call.
 */
package valvozo.push

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import valvozo.push.base.AbsPusher
import valvozo.push.base.Executor
import valvozo.push.base.IRegisterCall
import valvozo.push.hw.HwPusher
import valvozo.push.mi.MiPusher

/** Sets the system properties that DeviceUtil reads, as each maker's ROM sets them. */
fun rom(emui: String = "", miui: String = "", displayId: String = "QP1A.190711.020") {
    // All three properties are set on each call, so values set for an earlier ROM do not carry
    // into the next one.
    ShadowSystemProperties.override("ro.build.version.emui", emui)
    ShadowSystemProperties.override("ro.miui.ui.version.name", miui)
    ShadowSystemProperties.override("ro.build.display.id", displayId)
}

/** Runs a suspending call off the main thread while the main looper delivers the push service's broadcasts. */
fun <T> awaitIdling(block: suspend () -> T): T {
    // Running block on Dispatchers.IO leaves the main thread to this loop, which idles the looper
    // every 5 ms until the deferred completes. runBlocking then only returns the result or
    // rethrows the failure.
    val deferred = CoroutineScope(Dispatchers.IO).async { block() }
    while (!deferred.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return runBlocking { deferred.await() }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushUtilTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Cleared before each test so a token stored by an earlier test is not taken as cached.
     */
    @Before
    fun clearToken() = AbsPusher.clearToken(app)

    @Test
    fun initPicksPusherByRomAndGetTokenRegistersThroughTheVendor() {
        // Each setup is paired with the mobileDeviceType it must select: 0 when no property
        // matches, and one value for each vendor property.
        val roms = listOf(
            { rom() } to 0,
            { rom(emui = "EmotionUI_10.0.0") } to 1,
            { rom(miui = "V12") } to 2,
            { rom(displayId = "Flyme 8.1.5.0A") } to 3,
        )
        val tokens = mutableSetOf<String>()
        for ((setRom, type) in roms) {
            setRom()
            AbsPusher.clearToken(app)
            PushUtil.init(app)
            assertEquals(type, PushUtil.mobileDeviceType)
            val token = awaitIdling { PushUtil.getToken(5_000L) }
            assertNotNull(token)
            if (type == 0) {
                // With no pusher matched, getToken gives the string "none".
                assertEquals("none", token)
            } else {
                // the vendor's receiver stored the token it was sent
                assertEquals(token, app.getSharedPreferences("Pusher", Context.MODE_PRIVATE).getString("push_token", null))
                tokens += token!!
            }
        }
        // Three distinct tokens, so each vendor path produced its own.
        assertEquals(3, tokens.size)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // init also creates the im_push notification channel with the expected name.
        assertEquals("消息通知", manager.getNotificationChannel("im_push").name)
    }

    @Test
    fun getTokenIsNullWhenNoTokenComesInTime() {
        rom(miui = "V12")
        PushUtil.init(app)
        // the main looper is not run, so the push service's answer never reaches the receiver
        assertNull(runBlocking { PushUtil.getToken(200L) })
        // A timeout also leaves no token stored.
        assertTrue(AbsPusher.getToken(app).isEmpty())
    }

    @Test
    fun getTokenGivesTheCachedTokenWithoutRegistering() {
        rom(displayId = "Flyme 8.1.5.0A")
        AbsPusher.setToken(app, "cached")
        PushUtil.init(app)
        assertEquals("cached", runBlocking { PushUtil.getToken(1_000L) })
        // No broadcast at all shows that the cached token was returned without registering.
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
    }

    @Test
    fun unregisterWithoutCallbackClearsTheToken() {
        for (pusher in listOf(HwPusher(), MiPusher())) {
            pusher.init(app)
            AbsPusher.setToken(app, "t")
            // unregister(null) must still clear the token for each of these pushers.
            pusher.unregister(null)
            assertTrue(pusher.token.isEmpty())
        }
        val noPusher: AbsPusher = NoPusher()
        // NoPusher only has to accept unregister(null) without throwing.
        noPusher.unregister(null)
    }

    @Test
    fun everyPendingRegistrationIsAnswered() {
        val answered = mutableListOf<String>()
        repeat(3) {
            Executor.execute(object : IRegisterCall {
                override fun success(token: String) { answered += token }
                override fun error(errorCode: Long, errorMsg: String) {}
            })
        }
        // One success notification answers all three queued calls with the same token.
        Executor.notifyRegisterSuccess("t")
        assertEquals(listOf("t", "t", "t"), answered)
    }
}
