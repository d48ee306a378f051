package com.lanrolor.holosens.webkit

import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.AppHost
import com.lanrolor.holosens.IndexActivity
import core.serve.ServeTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app started as a user starts it (IndexActivity, CoreWorkService bound as the host binds it,
 * the servers' settings on the stand-in server), and the page played by the test: it calls
 * `window.app.X(...)` on the bridge that IndexActivity binds to its WebView and reads the scripts
 * that the bridge evaluates back.
 */
@Config(application = AppApplication::class, shadows = [BridgeTest.PageWebView::class])
abstract class BridgeTest : ServeTest() {
    /** Robolectric's WebView, keeping every script it is given (Robolectric's keeps the last). */
    @Implements(WebView::class)
    class PageWebView : ShadowWebView() {
        val scripts = CopyOnWriteArrayList<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, callback)
        }
    }

    private lateinit var controller: ActivityController<IndexActivity>
    val index get() = controller.get()

    /** `window.app` of the page in [web]. */
    val page get() = shadow.getJavascriptInterface("app") as JavaScriptBridge
    var web: WebView? = null
    val shadow get() = Shadow.extract<PageWebView>(web)

    @Before
    fun startApp() {
        AppHost.pointSettings()
        controller = Robolectric.buildActivity(IndexActivity::class.java).setup()
        waitFor { index.mJavaScriptBridge?.mWebView?.url != null }
        web = index.mJavaScriptBridge!!.mWebView
        loaded()
    }

    @After
    fun stopApp() {
        controller.pause().stop().destroy()
        runFor(50)
    }

    /**
     * The page signs in as the login page does: its userInfo stored, then loginSuccess. An earlier
     * socket of [account] is let go first, so that the server has the new one when this returns.
     */
    fun pageLogin(account: String) {
        waitFor { !server.online(account) }
        page.setStorage("userInfo", """{"defaultCompanyId":"1"}""")
        page.loginSuccess("app-token", account, "pw", null, null)
        waitFor { server.online(account) }
    }

    /** The page finishes loading what its bridge loaded last; returns that URL. */
    fun loaded(): String {
        shadow.performSuccessfulPageLoadClientCallbacks()
        runFor(50)
        return shadow.lastLoadedUrl
    }

    /** Waits for the bridge to load a URL ending with [suffix], and lets the page finish it. */
    fun loads(suffix: String) {
        waitFor { shadow.lastLoadedUrl?.endsWith(suffix) == true }
        loaded()
    }

    /** Waits for the bridge to call the page's function [fn] and returns its arguments. */
    fun answer(fn: String): JsonArray {
        waitFor { shadow.scripts.any { it.startsWith("javascript:$fn(") } }
        val script = shadow.scripts.last { it.startsWith("javascript:$fn(") }
        return JsonParser.parseString("[" + script.removePrefix("javascript:$fn(").removeSuffix(")") + "]").asJsonArray
    }

    /** Lets the main looper run, Robolectric's clock with it, until [done]. */
    fun waitFor(seconds: Long = 20, done: () -> Boolean) {
        var left = seconds * 100
        while (!done()) {
            check(left-- > 0) { "timed out" }
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    fun runFor(ms: Long) {
        var left = ms / 10
        waitFor { left-- <= 0 }
    }

    /** Runs [block] off the main thread while the main looper runs. */
    fun <T> off(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        waitFor { job.isCompleted }
        return runBlocking { job.await() }
    }
}
