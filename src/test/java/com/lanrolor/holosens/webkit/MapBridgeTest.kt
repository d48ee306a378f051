/*
 * Drives the map calls that the web page makes through JavaScriptBridge, on an IndexActivity
 * started under Robolectric. Each test first waits until the activity's WebView has loaded a URL.
 * It then calls a bridge method as the page would. Last, it reads the JavaScript that the shadow
 * WebView evaluated most recently, to check the callback that was named and the JSON passed to it.
 * Setup before each test resets the started flag and binds the core service, and teardown closes
 * the index screens.
 */
package com.lanrolor.holosens.webkit

import android.webkit.WebView
import android.widget.Button
import com.lanrolor.holosens.AppHost
import com.lanrolor.holosens.IndexActivity
import com.lanrolor.holosens.R
import core.baidu.map.fix
import core.baidu.map.host
import core.baidu.map.ui.ActivityBaiDuMap
import core.baidu.map.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page's map calls through `window.app`, from IndexActivity as the app starts. */
@RunWith(RobolectricTestRunner::class)
class MapBridgeTest {

    @Before
    fun start() {
        // IndexActivity.startEd is state on the class, so it is shared by every test in the JVM
        // and must be set back before each one.
        IndexActivity.startEd = false // a new process
        AppHost.pointSettings()
        AppHost.bindCoreWorkService(RuntimeEnvironment.getApplication())
        host() // GPS on, the map's permissions granted
    }

    @After
    fun close() = AppHost.closeIndexes()

    /**
     * Starts IndexActivity and waits until its bridge exists and its WebView has a last loaded
     * URL, so later bridge calls act on a loaded page. The !! on the bridge holds because the wait
     * can only end once mJavaScriptBridge is non-null.
     */
    private fun app(): Pair<IndexActivity, JavaScriptBridge> {
        val activity = AppHost.startIndex().get()
        AppHost.until { activity.mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        return activity to activity.mJavaScriptBridge!!
    }

    /**
     * Answers an empty string when nothing has been evaluated yet, so the startsWith checks in the
     * waits fail quietly instead of throwing.
     */
    private fun script(bridge: JavaScriptBridge) = shadowOf(bridge.mWebView as WebView).lastEvaluatedJavascript ?: ""

    @Test
    fun `openBaiduMap opens the map on the given place and the completed place reaches the callback`() {
        val (activity, bridge) = app()
        bridge.openBaiduMap("""{"latitude":39.9083,"longitude":116.4682,"callback":"onMap"}""")
        // openBaiduMap starts the map screen for a result. The intent taken on the next line is
        // later replayed as the request when the result is handed back.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityBaiDuMap::class.java.name, started.intent.component?.className)

        // the map screen, as Android starts it from that intent
        val map = Robolectric.buildActivity(ActivityBaiDuMap::class.java, started.intent).setup().get()
        // Completion is pressed only after the map view's first child is a Button showing the
        // looked-up text for the given point, so the result carries that address.
        waitFor { (map.mapView?.getChildAt(0) as? Button)?.text?.toString() == "北京市朝阳区建国门外大街" }
        shadowOf(map).clickMenuItem(R.id.action_complete)
        assertTrue(map.isFinishing)
        // The map's result code and intent are handed to IndexActivity by hand through
        // receiveResult, and the page callback is then expected from them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)

        // The callback name onMap from the request JSON becomes the evaluated function, and its
        // argument carries both the address and the latitude that was sent.
        waitFor { script(bridge).startsWith("javascript:onMap(") }
        assertTrue(script(bridge), script(bridge).contains("\"address\":\"北京市朝阳区建国门外大街\""))
        assertTrue(script(bridge).contains("\"latitude\":39.9083"))
    }

    @Test
    fun `requestLocation answers the callback with the device's fix and its address`() {
        val (_, bridge) = app()
        // fix sets the device's location before the request, so the answer's longitude can be
        // checked against 116.3975.
        fix(39.9163, 116.3975)
        bridge.requestLocation("onLocation")
        waitFor { script(bridge).startsWith("javascript:onLocation(") }
        assertTrue(script(bridge), script(bridge).contains("\"address\":\"北京市东城区景山前街4号\""))
        assertTrue(script(bridge).contains("\"longitude\":116.3975"))
    }
}
