package core.baidu.map

import android.Manifest
import android.app.Application
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

val app: Application get() = RuntimeEnvironment.getApplication()

private val locationManager get() = app.getSystemService(LocationManager::class.java)

/** The permissions that the map asks for. */
val mapPermissions = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
)

/** The host's part, as Android plays it: GPS on or off, the map's permissions granted or not. */
fun host(gps: Boolean = true, granted: Boolean = true) {
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
    if (granted) shadowOf(app).grantPermissions(*mapPermissions)
}

/** A GPS fix arriving at the device. */
fun fix(latitude: Double, longitude: Double) = shadowOf(locationManager).simulateLocation(
    android.location.Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.accuracy = 8f
        it.time = System.currentTimeMillis()
    }
)

/**
 * Lets the main looper run (frames included) until [done], for at least [seconds] of real time.
 * Robolectric's clock (which the coroutines' delays and time-outs read) moves with it.
 */
fun waitFor(seconds: Long = 10, done: () -> Boolean) {
    var left = seconds * 100
    while (!done()) {
        check(left-- > 0) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Lets the main looper run for [ms] milliseconds. */
fun runFor(ms: Long) {
    var left = ms / 10
    waitFor { left-- <= 0 }
}

/** Runs [block] off the main thread, as the app's coroutines do, while the main looper runs. */
fun <T> await(seconds: Long = 10, block: suspend () -> T): T {
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    waitFor(seconds) { job.isCompleted }
    return runBlocking { job.await() }
}

/** The app's Timber lines, to count the SDK calls that the requests log. */
class Logs : Timber.Tree() {
    val lines = CopyOnWriteArrayList<String>()
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        lines += message
    }

    fun count(prefix: String) = lines.count { it.startsWith(prefix) }
}
