/*
 * Checks the rules around the SDK calls made from an activity. tryAndInitBaiDuSdk refuses when
 * location service is off or the permission is denied, reverse geocoding retries refused and
 * timed-out requests, and an empty POI city search is still handed on. Attempts are counted
 * through a Logs tree, because the requests log one line per SDK call. Each suspending call runs
 * on Dispatchers.IO while the test drives the main looper, because the dialog, permission request
 * and SDK callbacks all need it.
 */
package core.baidu.map

import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import android.app.Application
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the map screens need nothing of AppApplication
class BaiDuSdkRulesTest {
    /**
     * Timber's forest is global: the tree is planted per test instance and uprooted after each
     * test, or earlier trees would keep collecting and double the counts.
     */
    private val logs = Logs().also { Timber.plant(it) }

    @After
    fun uproot() = Timber.uproot(logs)

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun `the SDK gate refuses without GPS, and without the location permission`() {
        host(gps = false, granted = false)
        val activity = activity()
        // Started off the main thread so the main looper stays free to show the dialog the gate
        // opens.
        val noGps = CoroutineScope(Dispatchers.IO).async { activity.tryAndInitBaiDuSdk() }
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Cancelling is the user declining the settings; the gate then answers false and shows the
        // toast checked below.
        ShadowDialog.getLatestDialog().cancel() // the user does not open the settings
        assertFalse(await { noGps.await() })
        assertEquals("请打开位置服务!", ShadowToast.getTextOfLatestToast())

        host(gps = true, granted = false)
        val denied = CoroutineScope(Dispatchers.IO).async { activity.tryAndInitBaiDuSdk() }
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(mapPermissions, asked.requestedPermissions)
        // Only the first of the three permissions is denied (0 is PERMISSION_GRANTED), and that
        // alone makes the gate answer false.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, 0, 0))
        assertFalse(await { denied.await() })
        assertEquals("请授权后重试!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `reverse geocoding retries a refused request five times and a timed-out one`() {
        host()
        val request = GeoCoderRequest(activity())
        // A null point is refused by the SDK on each attempt, so the request gives up after five
        // and returns null.
        assertNull(await { request.requestReverse(null) })
        assertEquals(5, logs.count("reverseGeoCode false"))
        logs.lines.clear()

        // the main thread stays busy past the 5 s of the first try (the clock moves on): its answer comes too late
        val job = CoroutineScope(Dispatchers.IO).async { request.requestReverse(LatLng(31.2398, 121.4996)) }
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks until SDK init has logged its end, so the clock moved below
        // counts only against the geocode request.
        while ("tryAndInitBaiDuSdk end" !in logs.lines) if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        // Each step moves Robolectric's clock 100 ms while sleeping 50 ms of real time, so the
        // first try's 5 s time-out passes and a second request goes out; at most 300 steps, 30 s
        // of clock.
        for (i in 1..300) {
            if (logs.count("reverseGeoCode true") == 2) break
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val result = await { job.await() }!!
        // Two accepted requests: the first timed out and the second supplied the address.
        assertEquals(2, logs.count("reverseGeoCode true"))
        assertEquals("上海市浦东新区世纪大道1号", result.address)
    }

    @Test
    fun `a POI search that finds nothing is tried five times and handed on with its error`() {
        host()
        val request = PoiSearchRequest(activity())
        val option = PoiCitySearchOption().city("北京市").keyword("不存在").pageCapacity(20).pageNum(0)
        // Not null even though nothing was found: after five tries the last result is returned
        // with RESULT_NOT_FOUND and no POIs.
        val result = await { request.requestByCity(option) }!!
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, result.error)
        assertNull(result.allPoi)
        assertEquals(5, logs.count("searchInCity true"))
    }
}
