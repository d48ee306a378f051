/*
 * Tests the upgrade path for the bundled web resources and for the app package. ZipResourceUtil
 * unpacks a zip, from the app's resources or from a file, into a folder next to the external
 * cache. It records a version that getVersion reads back, and that version is -1 after a failed
 * unpack. The upgrade helper serves version.json and files from a temporary folder over a loopback
 * HttpServer. It loads the single Project with UpgradeApiUtil, then shows UpgradeDialogFragment
 * until the dismiss listener reports a result or a deadline passes. The UnZip test fixes where
 * entries under the archive's base name end up.
 */
package core.upgrade

import android.app.Application
import android.content.res.Resources
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.sun.net.httpserver.HttpServer
import core.download.DownLoadManager
import core.upgrade.util.Project
import core.upgrade.util.UnZip
import core.upgrade.util.UpgradeApiUtil
import core.upgrade.util.ZipResourceUtil
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.UpgradeRoutes
import stubserver.addUpgradeRoutes

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpgradeTest {
    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards. It serves as the
     * download server's file root and as scratch space.
     */
    @get:Rule
    val files = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var util: ZipResourceUtil
    private lateinit var home: File

    @Before
    fun setUp() {
        // home is the folder where the tests expect unpacked files, under the same parent that
        // ZipResourceUtil is given.
        util = ZipResourceUtil(app.externalCacheDir!!.parent!!)
        home = File(app.externalCacheDir!!.parent, "holosens")
    }

    /**
     * Writes a zip with one entry, index.html, holding the given text, so a test can tell which
     * archive was unpacked by reading that file back.
     */
    private fun zipOf(file: File, index: String) = file.apply {
        ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("index.html")); it.write(index.toByteArray()) }
    }

    private fun version() = runBlocking { util.getVersion() }

    @Test
    fun assetUnzipsOncePerVersion() {
        runBlocking { util.unzipAsset(app.resources, 3) }
        assertTrue(File(home, "index.html").exists())
        assertEquals(3, version())
        File(home, "mark").writeText("x")
        // Unpacking the same version again must leave the folder alone, so the marker written
        // between the two calls survives.
        runBlocking { util.unzipAsset(app.resources, 3) }
        assertTrue(File(home, "mark").exists())
        // A higher version clears the folder before unpacking, so the marker is gone.
        runBlocking { util.unzipAsset(app.resources, 4) }
        assertFalse(File(home, "mark").exists())
        assertEquals(4, version())
    }

    /** Lists the files put in [files] on a loopback server, shows the dialog for the one entry, runs [whileShown] until it is dismissed. */
    private fun upgrade(setUp: (UpgradeRoutes) -> Unit, whileShown: (UpgradeDialogFragment) -> Unit = {}): Pair<Project, Boolean?> {
        // Port 0 lets the system pick a free port, which is read back from server.address. The
        // cached pool lets requests be served at the same time.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { executor = Executors.newCachedThreadPool() }
        setUp(server.addUpgradeRoutes(files.root))
        server.start()
        try {
            DownLoadManager.init(app)
            // single() requires the served list to hold exactly one project, and that project is
            // the one the dialog is given.
            val project = runBlocking { UpgradeApiUtil("http://127.0.0.1:${server.address.port}/admin/update/version.json").loadApi() }!!.single()
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            var result: Boolean? = null
            val dialog = UpgradeDialogFragment().apply {
                // The dialog's arguments are the project under "data" and an apk flag taken from
                // its suffixName.
                arguments = Bundle().apply { putParcelable("data", project); putBoolean("apk", project.suffixName == "apk") }
                dismissListener = object : UpgradeDialogFragment.OnDismissListener {
                    override fun onDismiss(success: Boolean) { result = success }
                }
            }
            dialog.show(activity.supportFragmentManager, "upgrade")
            val deadline = System.currentTimeMillis() + 20_000
            // The main looper only runs when the test idles it, so each pass advances it by 50 ms,
            // lets the test act on the dialog, and sleeps briefly so the server and download
            // threads can progress. The loop ends on dismissal or at the deadline, and on timeout
            // result stays null.
            while (result == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                whileShown(dialog)
                Thread.sleep(10)
            }
            return project to result
        } finally {
            // The server is stopped even when the body throws.
            server.stop(0)
        }
    }

    @Test
    fun newerZipOnServerDownloadsUnzipsAndDismissesWithSuccess() {
        zipOf(File(files.root, "dist.zip"), "v7")
        val progress = CopyOnWriteArraySet<Int>()
        var collect: Job? = null
        val (project, success) = upgrade({ it.zipVersion = 7 }) { dialog ->
            collect = collect ?: GlobalScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
                DownLoadManager.progress(dialog.mProject!!.url).collect { progress += it }
            }
        }
        // A GlobalScope job outlives the test unless it is cancelled.
        collect?.cancel()
        assertEquals("com.lanrolor.holosens.zip" to 7, project.packageName to project.version)
        assertEquals(true, success)
        // Only reaching 100 is required. The set's contents are the failure message.
        assertTrue(progress.toString(), 100 in progress)
        assertEquals("v7", File(home, "index.html").readText())
        assertEquals(7, version())
    }

    @Test
    fun newerApkDownloadsWithProgressNotification() {
        // A 200 000-byte file whose bytes follow their index, so the final comparison catches
        // truncation or reordering.
        val apk = File(files.root, "holosens.apk").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        val notified = mutableSetOf<String>()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // lateinit lets the whileShown lambda reach the routes object that the setUp lambda
        // receives.
        lateinit var routes: UpgradeRoutes
        // slow until the notification is seen, then at full speed
        val (project, _) = upgrade({ routes = it; it.apkVersion = 30; it.chunkDelayMs = 200 }) { dialog ->
            dialog.view?.findViewById<Button>(R.id.btnUpgrade)?.takeIf { it.isShown }?.performClick()
            // Titles are collected in a set, so repeated updates of the same notification count
            // once.
            manager.allNotifications.forEach { notified += shadowOf(it).contentTitle.toString() }
            if (notified.isNotEmpty()) routes.chunkDelayMs = 0
        }
        assertEquals("com.lanrolor.holosens" to 30, project.packageName to project.version)
        // Exactly one distinct notification title is expected.
        assertEquals(setOf("星河版本升级"), notified)
        // downloadBlock for the project's URL must give back the served bytes unchanged.
        assertArrayEquals(apk.readBytes(), runBlocking { DownLoadManager.downloadBlock(project.url) }!!.readBytes())
    }

    @Test
    fun entriesUnderTheArchivesBaseNameGoUnderTheDestinationsName() {
        val zip = File(files.root, "page.zip").apply {
            ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("page/index.html")); it.write("v".toByteArray()) }
        }
        val dest = File(files.root, "out")
        // The entry page/index.html must end up at out/out/index.html inside the destination. The
        // prefix that matches the zip's base name is replaced by the destination folder's own
        // name.
        assertTrue(runBlocking { UnZip.unzip(zip, dest.path) })
        // as the bundled asset's entries: "dist/…" of dist.zip goes under the destination's name
        assertEquals("v", File(dest, "out/index.html").readText())
    }

    @Test
    fun failedUnzipLeavesNoVersionSoTheBundleUnpacksAgain() {
        runBlocking { util.unzipAsset(app.resources, 2) }
        val index = File(home, "index.html").readText()
        // Unpacking from Resources.getSystem() fails, so the version must read -1. The next call
        // with the app's resources, at the lower version 2, then unpacks again and restores the
        // same index.html.
        runBlocking { util.unzipAsset(Resources.getSystem(), 3) }
        assertEquals(-1, version())
        runBlocking { util.unzipAsset(app.resources, 2) }
        assertEquals(index, File(home, "index.html").readText())
        // A file that is not a zip also fails: the earlier content is removed and no version is
        // kept.
        runBlocking { util.unzip(File(files.root, "bad.zip").apply { writeText("not a zip") }, 3) }
        assertFalse(File(home, "index.html").exists())
        assertEquals(-1, version())
    }
}
