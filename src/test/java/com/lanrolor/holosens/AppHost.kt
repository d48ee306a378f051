package com.lanrolor.holosens

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import core.serve.CoreWorkService
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The host's part for tests and the start: the stand-in server, the settings, the service bind. */
object AppHost {
    val server by lazy { StubServer.shared }
    /** The video platform's routes (PlayerRoutes.kt) of the stand-in server. */
    val player get() = server.player

    /** Points the app's server settings at the stand-in server on this machine. */
    fun pointSettings() {
        System.setProperty("holosens.orgUrl", server.orgUrl)
        System.setProperty("holosens.imUrl", server.imUrl)
        System.setProperty("holosens.wssUrl", server.wssUrl)
        System.setProperty("holosens.upgradeUrl", server.baseUrl + "admin/update/version.json")
    }

    /** Kept, as Android keeps a bound service. */
    private var service: CoreWorkService? = null

    /** Binds CoreWorkService as Android would. */
    fun bindCoreWorkService(app: Application) {
        val intent = Intent(app, CoreWorkService::class.java)
        service = Robolectric.buildService(CoreWorkService::class.java, intent).create().get()
        val binder = service!!.onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, CoreWorkService::class.java), binder
        )
    }

    /** The IndexActivities a test started: CoreServe's events outlive a test, their observers must not. */
    private val indexes = mutableListOf<ActivityController<IndexActivity>>()

    /** Starts IndexActivity (as the launcher does, or with [intent]); [closeIndexes] destroys it. */
    fun startIndex(intent: Intent? = null) = Robolectric.buildActivity(IndexActivity::class.java, intent).setup().also { indexes += it }

    fun closeIndexes() = indexes.onEach { it.pause().stop().destroy() }.clear()

    /** Lets the main looper run (its clock with the wall clock) until done. */
    fun until(seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    fun <T> await(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.Main) { block() }
        until { job.isCompleted }
        return runBlocking { job.await() }
    }

    /** The page's part: answers the bridge's question `script` with value, once per question. */
    fun answer(webView: WebView, script: String, value: String?, answered: MutableSet<ValueCallback<String>>): Boolean {
        val shadow = shadowOf(webView)
        val callback = shadow.lastEvaluatedJavascriptCallback ?: return false
        if (shadow.lastEvaluatedJavascript != script || !answered.add(callback)) return false
        callback.onReceiveValue(if (value == null) "null" else "\"$value\"")
        return true
    }

    /** The host's part of a page load: the WebView reports the page it was given as finished. */
    fun finishPage(webView: WebView) {
        val url = shadowOf(webView).lastLoadedUrl ?: return
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }
}
