/*
 * Runs one app launch as a JUnit test under Robolectric, with a main that lets it run as a
 * program. The settings are pointed and the service bound before the launcher activity is built.
 * That activity is found by resolving the MAIN/LAUNCHER intent in the package manager and loaded
 * by class name. Control then waits twice on the main looper: until the container is a WebView
 * given a URL, and, once that load is reported finished, until the splash is gone. main runs the
 * test through JUnitCore and exits 0 on success, 1 otherwise.
 */
package com.lanrolor.holosens

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the stand-in server, points the app's settings at it and launches the manifest's
 * launcher activity under Robolectric, doing only the host's part (the service bind, the main
 * looper, a page load reported finished), then prints what the app shows.
 * `mvn -q test-compile exec:exec@run-app`
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.pointSettings()
        println("[app] stand-in server: ${AppHost.server.baseUrl} (ws ${AppHost.server.wssUrl})")
        AppHost.bindCoreWorkService(app)
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when no activity in the package answers the launcher intent.
        val name = app.packageManager.queryIntentActivities(main, 0).first().activityInfo.name
        println("[app] launcher activity: $name")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, main.setClassName(app, name)).setup()
        val activity = controller.get()
        val splash = activity.findViewById<View>(R.id.welcome)!!
        println("[app] splash shown: ${splash.visibility == View.VISIBLE}")
        var webView: WebView? = null
        // Polls for up to 60 seconds and keeps the found WebView for the later steps.
        AppHost.until(60) {
            webView = activity.findViewById(R.id.container) as? WebView
            webView?.let { shadowOf(it).lastLoadedUrl } != null
        }
        AppHost.finishPage(webView!!)
        AppHost.until(60) { splash.visibility == View.GONE }
        println("[app] splash gone: true")
        println("[app] page loaded: ${shadowOf(webView).lastLoadedUrl}")
        println("[app] page bridge: window.app = ${shadowOf(webView).getJavascriptInterface("app")?.javaClass?.name}")
        controller.pause().stop().destroy()
        println("[app] finished")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Set before the test runs, so it is in place when the app starts.
            System.setProperty("holosens.crashUrl", "http://127.0.0.1:9/")
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { System.err.println(it.testHeader + ": " + it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
