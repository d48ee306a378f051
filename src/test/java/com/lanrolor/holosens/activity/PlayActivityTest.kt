/*
 * Opens PlayActivity the way the page does, through the main screen's bridge. It checks live and
 * recorded playback, the time ruler, pinch zoom, the player's buttons, snapshots and the doodle
 * upload, reading what AppHost.player has recorded. host starts the app and clears the open-player
 * flag and those records. open starts the main screen, asks for the player twice and builds the
 * one PlayActivity that results. After that, until is the polling loop: each pass first answers
 * the page's getLiveUrlApiUrl and getUploadImgUrl calls, from liveApi and the server's snapshot
 * URL, and then tests its condition. close tears down the player and any main screens.
 */
package com.lanrolor.holosens.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.View
import android.webkit.ValueCallback
import android.widget.TextView
import cn.hzw.doodle.DoodleView
import com.google.gson.JsonParser
import com.dratelor.jvplay.HWPlayer
import com.dratelor.jvplay.HWUtils
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.AppHost
import com.lanrolor.holosens.IndexActivity
import com.lanrolor.holosens.R
import com.lanrolor.holosens.webkit.JavaScriptBridge
import com.lanrolor.holosens.widget.TimeRuler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The video jobs from the page: the bridge, PlayActivity and HWPlayer on the native-player stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayActivityTest {
    private val player = AppHost.player
    /**
     * Passed to AppHost.answer on every poll so its record of callbacks carries over between
     * passes.
     */
    private val answered = HashSet<ValueCallback<String>>()
    /**
     * Read on each poll, so changing it mid-test changes the next answer; null is passed on as the
     * answer.
     */
    private var liveApi: String? = null
    private lateinit var controller: ActivityController<PlayActivity>
    private lateinit var activity: PlayActivity

    @Before
    fun host() {
        AppHost.pointSettings()
        AppHost.bindCoreWorkService(RuntimeEnvironment.getApplication())
        AppHost.await { AppApplication.startUp() }
        // A new process: no player page open yet.
        JavaScriptBridge.playActivityOpen.set(false)
        player.liveRequests.clear()
        player.snapshots.clear()
        liveApi = AppHost.server.baseUrl + "video/liveUrl"
    }

    @After
    fun close() = controller.pause().stop().destroy().let { AppHost.closeIndexes() }

    /** The page opens the player from the main screen; the player page is loaded. */
    private fun open(record: Boolean) {
        val index = AppHost.startIndex().get()
        AppHost.until { index.mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        val bridge = index.mJavaScriptBridge!!
        // Asking twice checks that only one PlayActivity is started; the assertion below finds no
        // second start.
        repeat(2) { if (record) bridge.openPlayerAndRecord("video/record") else bridge.openPlayer("video/live") }
        AppHost.until { shadowOf(index).peekNextStartedActivity() != null }
        val intent = shadowOf(index).nextStartedActivity
        assertNull(shadowOf(index).nextStartedActivity)
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
        activity = controller.get()
        val webView = activity.findViewById<android.webkit.WebView>(R.id.webViewContainer)!!
        // The route passed to openPlayer or openPlayerAndRecord ends up as the hash of the player
        // page's URL.
        AppHost.until { shadowOf(webView).lastLoadedUrl?.endsWith(if (record) "#/video/record" else "#/video/live") == true }
        AppHost.finishPage(webView)
    }

    /**
     * Only present after a play call has created the player; the !! fails otherwise.
     */
    private val hwPlayer: HWPlayer get() = activity.mJavaScriptBridge.mHwPlayer!!
    private fun view(id: Int) = activity.findViewById<View>(id)!!

    /** Lets the app run while the page answers the bridge's questions. */
    private fun until(done: () -> Boolean) = AppHost.until {
        val webView = activity.findViewById<android.webkit.WebView>(R.id.webViewContainer)!!
        AppHost.answer(webView, "javascript:getLiveUrlApiUrl()", liveApi, answered)
        AppHost.answer(webView, "javascript:getUploadImgUrl()", AppHost.server.baseUrl + "video/snapshot", answered)
        done()
    }

    /**
     * Connected means the player reports a connection and both the shade and the spinner are
     * hidden.
     */
    private fun connected() = hwPlayer.isConnected && !view(R.id.progressShade).isShown && !view(R.id.progressBar).isShown

    private fun playLive() {
        activity.mJavaScriptBridge.playLive("D1", "1")
        until { connected() }
    }

    @Test
    fun livePlaysFromTheLiveUrlAndReplayReconnects() {
        open(record = false)
        // With no live-URL address the play fails: the replay button shows, the shade stays up and
        // the spinner is hidden.
        liveApi = null
        activity.mJavaScriptBridge.playLive("D1", "1")
        until { view(R.id.replayButton).isShown }
        assertTrue(view(R.id.progressShade).isShown)
        assertFalse(view(R.id.progressBar).isShown)

        // Restoring the address before replay lets the retry reach the server.
        liveApi = AppHost.server.baseUrl + "video/liveUrl"
        view(R.id.replayButton).performClick()
        until { connected() }
        assertFalse(view(R.id.replayButton).isShown)
        assertEquals(0, hwPlayer.playStatus)
        // The first live request uses the secondary stream and names the device and channel.
        assertEquals(mapOf("deviceId" to "D1", "channelId" to "1", "streamType" to "SECONDARY_STREAM_1"), player.liveRequests.last())
    }

    @Test
    fun recordPlaysFromItsBeginAndTheRulerFollowsAndSeeks() {
        open(record = true)
        // Round-trips the current time through formatDay; the checks below treat the result as the
        // start of today.
        val day = HWUtils.formatDay.parse(HWUtils.formatDay.format(System.currentTimeMillis()))!!.time
        // begin is 10:00:58 (600 minutes plus 58 seconds), and the hour's record then plays until
        // the clock shows 10:01.
        val begin = day + (10 * 60 + 0) * 60_000L + 58_000L
        activity.mJavaScriptBridge.playRecord("D1", "1", begin, begin + 3_600_000L)
        val time = activity.findViewById<TextView>(R.id.time)!!
        until { connected() && time.text == "10:01" }
        // playStatus 1 is what record playback reports, against 0 for live in the first test.
        assertEquals(1, hwPlayer.playStatus)

        // onTime takes minutes from midnight: 12 * 60 = 720 is noon, so the seek sets mBegin to
        // day + 12 h and mEnd to day + 24 h.
        activity.findViewById<TimeRuler>(R.id.timeRuler)!!.mOnTimeListener!!.onTime(12 * 60)
        until { hwPlayer.mBegin == day + 12 * 3_600_000L && connected() }
        assertEquals("12:00", time.text)
        assertEquals(day + 24 * 3_600_000L, hwPlayer.mEnd)
    }

    @Test
    fun aFlungRulerGlidesOnAndReportsWhereItRests() {
        open(record = true)
        val ruler = activity.findViewById<TimeRuler>(R.id.timeRuler)!!
        val times = mutableListOf<Int>()
        val seek = ruler.mOnTimeListener!!
        // Wraps the ruler's own listener so each reported minute is recorded while the seek still
        // happens.
        ruler.mOnTimeListener = object : TimeRuler.OnTimeListener by seek {
            override fun onTime(minute: Int) = seek.onTime(minute).also { times += minute }
        }
        // the host's frames: a view invalidated since the last frame is drawn, which runs its computeScroll
        fun frames(ms: Long = 200, done: () -> Boolean = { false }) {
            val end = System.currentTimeMillis() + ms
            until {
                // Clearing the flag before computeScroll lets an invalidation made by
                // computeScroll itself schedule the next frame, so the fling keeps stepping until
                // its scroller stops.
                if (shadowOf(ruler).wasInvalidated()) shadowOf(ruler).clearWasInvalidated().also { ruler.computeScroll() }
                done() || System.currentTimeMillis() > end
            }
        }
        val t = SystemClock.uptimeMillis()
        // Touches down at x=300, then moves to 250 and 150 at 16 ms steps: a leftward drag whose
        // release at x=50 leaves speed for a fling.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_MOVE to 150f).forEachIndexed { i, (action, x) ->
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, x, 30f, 0))
            frames()
        }
        val dragged = ruler.minute
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_UP, 50f, 30f, 0))
        // Waits up to 20 s of wall time; the listener must report exactly once, at the minute
        // where the ruler comes to rest.
        frames(20_000) { times.isNotEmpty() }
        assertEquals(listOf(ruler.minute), times)
        assertTrue("$dragged -> ${ruler.minute}", ruler.minute > dragged)
        // The label shows the rest position as HH:MM; for example, minute 725 gives 12:05.
        assertEquals("%02d:%02d".format(ruler.minute / 60, ruler.minute % 60), activity.findViewById<TextView>(R.id.time)!!.text)
    }

    @Test
    fun pinchZoomsTheVideoAsTheFingersSpread() {
        open(record = false)
        val video = view(R.id.surfaceViewLayout) as ViewGroup
        val t = SystemClock.uptimeMillis()
        // Builds an event with one pointer per x value, all at the view's vertical middle and
        // numbered from 0.
        fun touch(action: Int, vararg x: Float) = video.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x.size,
            Array(x.size) { MotionEvent.PointerProperties().apply { id = it } },
            Array(x.size) { MotionEvent.PointerCoords().apply { this.x = x[it]; y = video.height / 2f } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        val c = video.width / 2f
        touch(MotionEvent.ACTION_DOWN, c - 50)
        // The second finger goes down with index 1 shifted into the action's pointer-index bits,
        // 100 px apart around the centre.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 50, c + 50)
        // Spreads the fingers to 150, 200 and 250 px apart and samples surfaceView's scaleX after
        // each step.
        val scales = listOf(150f, 200f, 250f).map { span ->
            touch(MotionEvent.ACTION_MOVE, c - span / 2, c + span / 2)
            view(R.id.surfaceView).scaleX
        }
        // The zoom must exceed 1 after the first spread and grow strictly with each wider span.
        assertTrue("$scales", scales.first() > 1f && scales.zipWithNext().all { (a, b) -> b > a })
    }

    @Test
    fun definitionSoundAndFullScreenActOnThePlayer() {
        open(record = false)
        playLive()
        view(R.id.btnHdSd).performClick()
        // btnHdSd switches to stream index 0, which reconnects with PRIMARY_STREAM; a second click
        // returns to index 1 and SECONDARY_STREAM_1.
        until { hwPlayer.mStreamIndex == 0 && connected() && player.liveRequests.last()["streamType"] == "PRIMARY_STREAM" }
        assertTrue(view(R.id.btnHdSd).isActivated)
        view(R.id.btnHdSd).performClick()
        until { hwPlayer.mStreamIndex == 1 && connected() && player.liveRequests.last()["streamType"] == "SECONDARY_STREAM_1" }

        view(R.id.btnSound).performClick()
        // Polls until the sound button's toggle of mMute is seen.
        until { hwPlayer.mMute.get() }
        view(R.id.btnSound).performClick()
        until { !hwPlayer.mMute.get() }

        view(R.id.btnScreen).performClick()
        // The button only requests landscape, so the test switches to land qualifiers and sends
        // the configuration change to bring up the full-screen controls.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        assertTrue(view(R.id.groupFunctionFull).visibility == View.VISIBLE)
        assertEquals(View.GONE, view(R.id.groupFunction).visibility)
    }

    @Test
    fun liveSnapshotIsUploadedOncePerDeviceAndChannel() {
        open(record = false)
        playLive()
        // A snapshot is uploaded on its own once the live stream connects.
        until { player.snapshots.isNotEmpty() }
        val (query, bytes) = player.snapshots.single()
        // The upload names the device and channel as keyDefence and channelNo.
        assertEquals(mapOf("keyDefence" to "D1", "channelNo" to "1"), query)
        assertEquals(0xFF.toByte() to 0xD8.toByte(), bytes[0] to bytes[1])

        // Switching streams reconnects the same device and channel, and no second snapshot arrives
        // within the following 2.5 s.
        view(R.id.btnHdSd).performClick()
        until { hwPlayer.mStreamIndex == 0 && connected() }
        val end = System.currentTimeMillis() + 2500
        until { System.currentTimeMillis() > end }
        assertEquals(1, player.snapshots.size)
    }

    @Test
    fun snapShotAndDoodleDrawsOnTheVideoUploadsAndCallsBack() {
        open(record = false)
        playLive()
        // Passes the callback name, the upload URL, the prefix the uploaded src starts with, and
        // an id that the callback gets back as its last argument.
        activity.mJavaScriptBridge.snapShotAndDoodle("onDoodle", AppHost.server.baseUrl + "upload", "doodle", 7)
        var screen: View? = null
        val doodle = { screen?.findViewById<ViewGroup>(R.id.doodle_container)?.getChildAt(0) as? DoodleView }
        until {
            // The doodle screen is the dialog fragment tagged doodle; its DoodleView is the
            // container's first child and has a bitmap once the frame is captured.
            screen = (activity.supportFragmentManager.findFragmentByTag("doodle") as? XDoodleDialogFragment)?.view
            doodle()?.bitmap != null
        }
        assertEquals(640 to 360, doodle()!!.bitmap!!.let { it.width to it.height })
        val t = SystemClock.uptimeMillis()
        // A diagonal stroke from (10,10) through (60,60) to (90,90).
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, xy) ->
            doodle()!!.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy, xy, 0))
        }
        screen!!.findViewById<View>(R.id.doodle_btn_finish)!!.performClick()

        val webView = activity.findViewById<android.webkit.WebView>(R.id.webViewContainer)!!
        until { shadowOf(webView).lastEvaluatedJavascript?.startsWith("javascript:onDoodle(") == true }
        // cb(<the server's answer as a string literal>, id)
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.endsWith(",7)"))
        // The first argument is a string literal holding the server's JSON, so it is parsed twice:
        // once to unquote it and once to read the object.
        val result = JsonParser.parseString(JsonParser.parseString(script.substringAfter("(").substringBeforeLast(",")).asString).asJsonObject
        assertTrue(result["success"].asBoolean)
        val src = result["obj"].asJsonArray.single().asJsonObject["src"].asString
        assertTrue(src, src.startsWith("doodle/"))
        // getValue throws if the server holds no picture under that src.
        val bytes = player.pictures.getValue(src)
        assertEquals(0xFF.toByte() to 0xD8.toByte(), bytes[0] to bytes[1])
    }
}
