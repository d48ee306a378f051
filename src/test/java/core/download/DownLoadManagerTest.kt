/*
 * Tests DownLoadManager against a local HttpServer whose upgrade routes serve files from a
 * temporary folder. The routes record each Range header and can slow the body per chunk through
 * chunkDelayMs. Each test writes a fixed 200,000-byte file, starts the server on a free port and
 * initialises the manager with the Robolectric application. The tests cover pause and ranged
 * resume, chunked bodies of unknown length, reading through the client directly, an error status,
 * and a restart when the served file has changed.
 */
package core.download

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.UpgradeRoutes
import stubserver.addUpgradeRoutes

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownLoadManagerTest {
    @get:Rule
    val files = TemporaryFolder()
    private lateinit var server: HttpServer
    private lateinit var routes: UpgradeRoutes
    /**
     * Seed 1 gives the same bytes on every run; the size spans several chunks, so a slowed
     * download can be paused midway.
     */
    private val content = Random(1).nextBytes(200_000)

    @Before
    fun setUp() {
        File(files.root, "app.apk").writeBytes(content)
        // Port 0 picks a free port; url() reads it back from the bound address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool serves the slowed download and any later request at the same time.
        server.executor = Executors.newCachedThreadPool()
        routes = server.addUpgradeRoutes(files.root)
        server.start()
        DownLoadManager.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/admin/update/files/$name"

    /** A slowed download, paused at its first progress. */
    private fun downloadAndPause(url: String) = runBlocking {
        routes.chunkDelayMs = 200
        // UNDISPATCHED subscribes to progress before the download starts, so its first positive
        // value cannot be missed.
        val passed = async(start = CoroutineStart.UNDISPATCHED) { DownLoadManager.progress(url).first { it > 0 } }
        val download = async(Dispatchers.IO) { DownLoadManager.downloadBlock(url) }
        passed.await()
        // After pause, downloadBlock returns null instead of a file; the delay is reset so the
        // next attempt runs at full speed.
        DownLoadManager.pause(url)
        assertNull(download.await())
        routes.chunkDelayMs = 0
    }

    @Test
    fun progressPauseResumeWithRangeAndCancel() {
        val url = url("app.apk")
        downloadAndPause(url)
        val progress = CopyOnWriteArrayList<Int>()
        val file = runBlocking {
            // The collector subscribes before downloadBlock and is cancelled after it, otherwise
            // runBlocking would wait on it forever.
            val collect = launch(start = CoroutineStart.UNDISPATCHED) { DownLoadManager.progress(url).collect { progress += it } }
            DownLoadManager.downloadBlock(url).also { collect.cancel() }
        }
        assertArrayEquals(content, file!!.readBytes())
        // The first request starts at byte 0 and the second at a positive offset, so the bytes
        // saved before the pause were kept and resumed.
        assertEquals("bytes=0-", routes.ranges[0])
        assertTrue(routes.ranges[1], routes.ranges[1].matches(Regex("bytes=[1-9][0-9]*-")))
        assertEquals(100, progress.last())
        // Cancelling a finished download deletes its file.
        DownLoadManager.cancel(url)
        assertFalse(file.exists())
    }

    @Test
    fun unknownLengthDownloadCompletes() {
        // no Content-Length: the body comes chunked
        server.createContext("/chunked/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write(content) } }
        val url = "http://127.0.0.1:${server.address.port}/chunked/app.apk"
        val progress = CopyOnWriteArrayList<Int>()
        val file = runBlocking {
            val collect = launch(start = CoroutineStart.UNDISPATCHED) { DownLoadManager.progress(url).collect { progress += it } }
            DownLoadManager.downloadBlock(url).also { collect.cancel() }
        }
        assertArrayEquals(content, file!!.readBytes())
        // Progress still ends at 100 without a known total.
        assertEquals(100, progress.last())
    }

    @Test
    fun theResponseStillHoldsTheSavedBody() {
        val call = DownLoadManager.mOkHttpClient.newCall(Request.Builder().url(url("app.apk")).build())
        // A plain call through mOkHttpClient still yields the whole body.
        assertArrayEquals(content, call.execute().use { it.body!!.bytes() })
    }

    @Test
    fun errorPageIsNotSaved() {
        // A missing file gives an error status, and downloadBlock returns null rather than saving
        // the error page.
        assertNull(runBlocking { DownLoadManager.downloadBlock(url("missing.apk")) })
    }

    @Test
    fun resumeRestartsWhenTheFileChanged() {
        val other = File(files.root, "other.apk").apply { writeBytes(content) }
        downloadAndPause(url("other.apk"))
        val changed = Random(2).nextBytes(150_000)
        other.writeBytes(changed)
        // The new bytes are shorter and the timestamp is moved back 60 s, so the file differs from
        // the one paused on; the result must be exactly the new content, not the old start
        // resumed.
        other.setLastModified(other.lastModified() - 60_000)
        assertArrayEquals(changed, runBlocking { DownLoadManager.downloadBlock(url("other.apk")) }!!.readBytes())
    }
}
