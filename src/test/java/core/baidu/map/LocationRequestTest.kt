/*
 * Checks LocationRequest against a simulated device fix. With a fix, request() yields a location,
 * and convert() turns it into the shape the page's requestLocation gets, address and description
 * included. Without a fix, request() tries five times and returns null.
 */
package core.baidu.map

import androidx.appcompat.app.AppCompatActivity
import core.common.JSON
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import android.app.Application
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the map screens need nothing of AppApplication
class LocationRequestTest {
    private val logs = Logs().also { Timber.plant(it) }

    @After
    fun uproot() = Timber.uproot(logs)

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun `current location comes with its address, as the page's requestLocation hands it on`() {
        host()
        fix(39.9163, 116.3975)
        val request = LocationRequest(activity())
        // convert() runs inside await as well, so both steps run off the main thread while the
        // looper delivers the fix.
        val location = await { request.request()?.convert() }!!
        assertEquals("北京市东城区景山前街4号", location.address)
        assertEquals("在故宫博物院附近", location.locationDescribe)
        assertEquals(39.9163, location.latitude, 1e-9)
        // the SDK gives no town: the page gets an empty string, not a crash
        assertTrue(JSON.toJson(location).contains("\"town\":\"\""))
    }

    @Test
    fun `a fix without an address is tried five times, then nothing`() {
        host() // GPS on, no fix yet
        val request = LocationRequest(activity())
        assertNull(await { request.request() })
        // Each attempt logs one of the two lines, so their sum counts the attempts.
        assertEquals(5, logs.count("requestStart start") + logs.count("requestStart requestLocation"))
    }
}
