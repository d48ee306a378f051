/*
 * Starts the main screen under Robolectric and checks two start-up paths. On a first start the
 * welcome view stays up until the page has loaded, the bundled page is unpacked into a holosens
 * folder beside the external cache, and its login route is opened. Back then starts the launcher's
 * home screen. Separately, AppApplication.startUp keeps handing crashes on to the default handler
 * it found. Before each test, host resets the started flag and binds the core service; after each,
 * close shuts the main screens.
 */
package com.lanrolor.holosens

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexActivityTest {

    @Before
    fun host() {
        IndexActivity.startEd = false // a new process
        AppHost.pointSettings()
        AppHost.bindCoreWorkService(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() = AppHost.closeIndexes()

    @Test
    fun startsSignedOutOnTheBundledLoginPageAndBackGoesHome() {
        val activity = AppHost.startIndex().get()
        assertEquals(View.VISIBLE, activity.mBinding.welcome.visibility)
        // Polls until the bridge has made its WebView and given it a URL, since finishPage needs
        // that view.
        AppHost.until { activity.mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        val webView = activity.mJavaScriptBridge!!.mWebView as WebView
        AppHost.finishPage(webView)
        // The welcome view is only expected to go once the page has finished loading.
        AppHost.until { activity.mBinding.welcome.visibility == View.GONE }

        val index = File(activity.externalCacheDir!!.parent, "holosens/index.html")
        assertTrue(index.isFile)
        assertEquals("file://${index.path}#/login", shadowOf(webView).lastLoadedUrl)

        // Back on the login page is checked through the next activity started, which must be the
        // home intent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun aCrashAfterStartUpStillReachesTheHandlerSetBeforeIt() {
        // the handler that the crash reporter sets before startUp
        val reported = mutableListOf<Throwable>()
        // Installed before startUp so that startUp finds it; the test passes only if the crash
        // reaches it exactly once.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> reported += e }
        AppHost.await { AppApplication.startUp() }
        val crash = IllegalStateException("crash")
        // The throw happens on a separate thread so the default handler runs, and join waits for
        // it before the check.
        Thread { throw crash }.apply { start(); join() }
        assertEquals(listOf(crash), reported)
    }
}
