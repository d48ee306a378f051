/*
 * Drives the map picker end to end under Robolectric. A page-style Location with zero coordinates
 * and a callback opens ActivityBaiDuMap. The test then moves the chosen place four ways: a device
 * GPS fix, a tap on the map, the my-location button and a search result. Finally it checks the
 * Location handed back. Every step waits on the text of the Button held as the map view's first
 * child, which shows the reverse-geocoded address of the current pin. Each wait therefore covers
 * an SDK round trip that waitFor lets the main looper finish.
 */
package core.baidu.map

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import core.baidu.map.ui.ActivityBaiDuMap
import core.baidu.map.ui.ActivityBaiDuMapSearch
import core.baidu.map.vo.Location
import core.common.JSON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import android.app.Application
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the map screens need nothing of AppApplication
class ActivityBaiDuMapTest {

    /**
     * Sends a down and an up at the same point 50 ms apart, so the map view sees a short tap
     * rather than a drag or long press.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun `picks a place from the device fix, a tap, my location and the search, and returns it`() {
        host()
        fix(39.9083, 116.4682) // nearer 国贸站 than 大望路站
        // as the page's openBaiduMap hands it on: no coordinates, a callback
        val page = JSON.fromJson("""{"latitude":0,"longitude":0,"callback":"onMap"}""", Location::class.java)
        val activity = Robolectric.buildActivity(
            ActivityBaiDuMap::class.java, Intent(app, ActivityBaiDuMap::class.java).putExtra("data", page)
        ).setup().get()
        // Null until the bubble Button has been added as child 0, so waitFor keeps polling instead
        // of failing on a missing view.
        fun bubble() = (activity.mapView?.getChildAt(0) as? Button)?.text?.toString()

        waitFor { bubble() == "北京市朝阳区建国门外大街" }
        // The single overlay is the pin, and it sits on the fix's longitude, so the page's zero
        // coordinates were replaced by the device fix.
        assertEquals(116.4682, (activity.mBaiDuMap!!.overlays.single() as Marker).position.longitude, 1e-9)

        val map = activity.mapView!!
        // The right edge, halfway down, lands east of the centred pin.
        tap(map, map.width - 1f, map.height / 2f) // east of the pin, nearer 大望路站
        waitFor { bubble() == "北京市朝阳区建国路" }

        // A fix far from the tapped point, so the my-location button's result can be told apart
        // from the previous pin.
        fix(31.2401, 121.4904)
        activity.requireViewById<View>(R.id.btnMyLocation).performClick()
        waitFor { bubble() == "上海市黄浦区中山东一路" }

        assertNotNull(activity.requireViewById<Toolbar>(core.widget.R.id.toolBar).menu.findItem(R.id.action_search))
        shadowOf(activity).clickMenuItem(R.id.action_search)
        val search = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityBaiDuMapSearch::class.java.name, search.intent.component?.className)
        // The search screen is started for result with request code 16 and the current pin's city,
        // and receiveResult below answers that same request.
        assertEquals(16, search.requestCode)
        assertEquals("上海市", search.intent.getStringExtra("city"))
        val place = PoiInfo("东方明珠", "place30", "上海市浦东新区世纪大道1号", "上海市", LatLng(31.2397, 121.4998))
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("data", place))
        waitFor { bubble() == "上海市浦东新区世纪大道1号" }

        // Completing finishes the screen with RESULT_OK; the returned Location keeps the page's
        // callback and takes district and latitude from the last search result.
        shadowOf(activity).clickMenuItem(R.id.action_complete)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getParcelableExtra<Location>("data")!!
        assertEquals("onMap", result.callback)
        assertEquals("浦东新区", result.district)
        assertEquals(31.2397, result.latitude, 1e-9)
    }
}
