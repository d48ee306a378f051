/*
 * Chooses a vendor push implementation from the ROM name, keeps it in a shared singleton and
 * exposes its token. init must run first, because every other member reads the lateinit pusher; on
 * Android O and later it also creates a low-importance notification channel. register answers from
 * a cached token when one is present. getToken wraps that callback path in a coroutine on the IO
 * dispatcher with an optional timeout.
 */
package valvozo.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import valvozo.push.base.AbsPusher
import valvozo.push.base.DeviceUtil
import valvozo.push.base.IRegisterCall
import valvozo.push.hw.HwPusher
import valvozo.push.mi.MiPusher
import valvozo.push.mz.MzPusher

object PushUtil {
    private lateinit var pusher: AbsPusher
    val mobileDeviceType: Int
        get() {
            // Maps the active pusher to a numeric device type; NoPusher and any other class give
            // 0.
            return when (pusher) {
                is HwPusher -> 1
                is MiPusher -> 2
                is MzPusher -> 3
                else -> 0
            }
        }

    private fun createPusher(application: Application): AbsPusher {
        var romName: String? = DeviceUtil.getRomName()
        if (TextUtils.isEmpty(romName)) {
            romName = "default"
        }

        var pusher: AbsPusher = when (romName) {
            "FLYME" -> MzPusher()
            "MIUI" -> MiPusher()
            "EMUI" -> HwPusher()
            else -> NoPusher() // 其他
        }
        // 初始化pusher
        pusher.init(application)

        // A vendor pusher that reports no support on this device is replaced by an initialised
        // NoPusher, so callers still get a usable instance.
        if (pusher !is NoPusher && !pusher.isSupport(application)) {
            pusher = NoPusher().apply { init(application) }
        }

        return pusher
    }

    fun init(application: Application){
        pusher = createPusher(application)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr =
                application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("im_push", "消息通知", NotificationManager.IMPORTANCE_LOW)
            mgr.createNotificationChannel(channel)
        }
    }

    fun register(registerCall: IRegisterCall) {
        val token: String = pusher.token ?: ""
        if (token.isNotEmpty()) {
            registerCall.success(token)
        } else {
            pusher.register(registerCall)
        }
    }

    suspend fun getToken(timeOut: Long): String?{
        return withContext(Dispatchers.IO){
            val token = pusher.token
            if (token.isNotEmpty()){
                return@withContext pusher.token
            }

            // A zero or negative timeout waits for the callback without any limit.
            if (timeOut <= 0){
                return@withContext suspendCancellableCoroutine {
                    register(IRegisterCallSuspendCancellableCoroutine(it))
                }
            }

            // On timeout or on a registration error the exception is swallowed and null is
            // returned.
            try {
                return@withContext withTimeout(timeOut){
                    suspendCancellableCoroutine {
                        register(IRegisterCallSuspendCancellableCoroutine(it))
                    }
                }
            }catch (ignore: Exception){

            }
            null
        }
    }


}
