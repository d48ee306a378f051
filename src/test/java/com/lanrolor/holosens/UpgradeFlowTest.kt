/*
 * Runs IndexActivity's start-up against the server's upgrade endpoint to check how the bundled
 * page and the app package get updated. host empties the server's upgrade folder and zeroes its
 * versions and chunk delay. Each test then places a page.zip or holosens.apk there, sets the
 * versions the server announces, and calls start, which reopens the main screen as in a new
 * process. dialog finds the upgrade dialog by its tag, and settle waits until every coroutine in
 * the activity's lifecycleScope has ended. home names the folder the page is unpacked into; the
 * checks read version.json, the unpacked files, page reloads and notifications.
 */
package com.lanrolor.holosens

import android.app.NotificationManager
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import core.download.DownLoadManager
import core.upgrade.UpgradeDialogFragment
import java.io.File
import java.net.ServerSocket
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bundle and the upgrade check as IndexActivity runs them at start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class UpgradeFlowTest {
    private val upgrade get() = AppHost.server.upgrade
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        AppHost.pointSettings()
        AppHost.bindCoreWorkService(app)
        upgrade.files.listFiles()?.forEach { it.delete() }
        // Each test starts from an empty folder with zero versions and no delay, whatever the last
        // test set.
        upgrade.zipVersion = 0; upgrade.apkVersion = 0; upgrade.chunkDelayMs = 0
    }

    @After
    fun close() = AppHost.closeIndexes()

    /** Starts IndexActivity as the launcher does, until its page is shown. */
    private fun start(): Pair<IndexActivity, WebView> {
        IndexActivity.startEd = false // a new process
        val activity = AppHost.startIndex().get()
        AppHost.until { activity.mJavaScriptBridge?.mWebView?.let { shadowOf(it).lastLoadedUrl } != null }
        val webView = activity.mJavaScriptBridge!!.mWebView as WebView
        AppHost.finishPage(webView)
        AppHost.until { activity.mBinding.welcome.visibility == View.GONE }
        return activity to webView
    }

    /**
     * Null until the check decides to show the dialog, and null again after it is dismissed.
     */
    private fun dialog(a: IndexActivity) = a.supportFragmentManager.findFragmentByTag("upgrade") as UpgradeDialogFragment?

    /** Lets the app run until the start's work, with the check a second after it, has ended. */
    private fun settle(a: IndexActivity) = AppHost.until { a.lifecycleScope.coroutineContext.job.children.none() }

    private fun home(a: IndexActivity) = File(a.externalCacheDir!!.parent, "holosens")

    /**
     * setLevel(0) stores the entries uncompressed. The 100,000 seeded random bytes of app.js are
     * the same on each run and make the download long enough to report progress in between.
     */
    private fun pageZip(text: String) = ZipOutputStream(File(upgrade.files, "page.zip").outputStream()).use {
        it.setLevel(0)
        it.putNextEntry(ZipEntry("index.html")); it.write(text.toByteArray())
        it.putNextEntry(ZipEntry("app.js")); it.write(Random(1).nextBytes(100_000))
    }

    @Test
    fun bundleUnpacksOncePerVersionAndNothingNewerShowsNothing() {
        pageZip("same")
        File(upgrade.files, "holosens.apk").writeBytes(ByteArray(10))
        // The announced versions are not newer than the app's own, so no dialog should appear and
        // the page should not reload.
        upgrade.zipVersion = BuildConfig.ZipResVersion; upgrade.apkVersion = 25
        val (first, webView) = start()
        val home = home(first)
        assertEquals("${BuildConfig.ZipResVersion}", File(home, "version.json").readText().trim())
        // If this marker file is still there after the next start, the bundle was not unpacked
        // again.
        File(home, "mark").writeText("")
        settle(first)
        assertNull(dialog(first))
        assertEquals(0, shadowOf(webView).reloadInvocations)

        start() // the next start keeps the bundle of this version
        assertTrue(File(home, "mark").exists())
    }

    @Test
    fun newerPageZipShowsTheDialogDownloadsUnzipsAndReloadsThePage() {
        pageZip("v2")
        // One above the built-in version makes the zip newer; the 50 ms chunk delay slows the
        // download so the dialog can be sampled partway.
        upgrade.zipVersion = BuildConfig.ZipResVersion + 1; upgrade.chunkDelayMs = 50
        val (a, webView) = start()
        AppHost.until { dialog(a) != null }
        val seen = sortedSetOf<Int>()
        var text = ""
        // Each poll samples the progress bar and notice text while the dialog is up; the loop ends
        // once the page reloads.
        AppHost.until {
            dialog(a)?.view?.let { v ->
                seen += v.findViewById<ProgressBar>(R.id.progressBar)!!.progress
                text = v.findViewById<TextView>(R.id.txtNotify)!!.text.toString()
            }
            shadowOf(webView).reloadInvocations > 0
        }
        assertNull(dialog(a))
        assertEquals("正在更新资源文件...", text)
        // At least one sample strictly between 0 and 100 shows progress was reported during the
        // download; the set is printed on failure.
        assertTrue(seen.toString(), seen.any { it in 1..99 })
        assertEquals("v2", File(home(a), "index.html").readText())
        assertEquals("${upgrade.zipVersion}", File(home(a), "version.json").readText().trim())
        AppHost.finishPage(webView)
    }

    @Test
    fun newerApkDownloadsWithItsProgressNotification() {
        val apk = File(upgrade.files, "holosens.apk").apply { writeBytes(Random(2).nextBytes(200_000)) }
        // Version 26 is offered as an app upgrade, and it only starts when btnUpgrade is pressed.
        upgrade.apkVersion = 26; upgrade.chunkDelayMs = 50
        val (a, webView) = start()
        AppHost.until { dialog(a)?.view?.findViewById<View>(R.id.btnUpgrade)?.isShown == true }
        // The download URL is read before the click so the file can be fetched again afterwards
        // and its bytes compared.
        val url = dialog(a)!!.mProject!!.url
        dialog(a)!!.view!!.findViewById<View>(R.id.btnUpgrade)!!.performClick()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val progress = sortedSetOf<Int>()
        AppHost.until {
            notifications.allNotifications.forEach {
                assertEquals("星河版本升级", shadowOf(it).contentTitle.toString())
                progress += shadowOf(it).progress
            }
            dialog(a) == null
        }
        assertTrue(progress.toString(), progress.any { it in 1..99 })
        // The bytes fetched from that URL must equal the apk the server holds.
        assertArrayEquals(apk.readBytes(), runBlocking { DownLoadManager.downloadBlock(url) }!!.readBytes())
        assertEquals(0, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun aFailedCheckDoesNoHarm() {
        // Binding port 0 and closing the socket yields a local port that nothing listens on, so
        // connecting to it fails.
        val closed = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        pageZip("v9")
        upgrade.zipVersion = 9
        // Two kinds of failure: a file missing on the server and a refused connection.
        for (url in listOf(AppHost.server.baseUrl + "admin/update/missing.json", "http://127.0.0.1:$closed/version.json")) {
            // The holosens.upgradeUrl system property points the check at each address in turn.
            System.setProperty("holosens.upgradeUrl", url)
            val (a, webView) = start()
            val page = shadowOf(webView).lastLoadedUrl
            settle(a)
            assertNull(url, dialog(a))
            assertFalse(a.isFinishing)
            assertEquals(page, shadowOf(webView).lastLoadedUrl)
            assertEquals(0, shadowOf(webView).reloadInvocations)
            // version.json still holds the built-in version, so the zip the server offers was not
            // applied.
            assertEquals("${BuildConfig.ZipResVersion}", File(home(a), "version.json").readText().trim())
        }
    }
}
