package core.serve

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.room.RoomDatabase
import core.common.client.AutoAidlBinder
import core.serve.ICoreClient
import core.serve.client.MessageClient
import core.serve.client.startWebSocket
import core.serve.repository.db.DbCore
import core.serve.vo.EventPack
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

/**
 * Binds CoreWorkService as Android would, points CoreServe at the stand-in server and collects
 * the service's events as a registered client gets each of them (CoreServe.event() posts to a
 * LiveData, which keeps only the latest of the events sent before the main looper runs); each
 * test starts as a new process would, with an empty database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class ServeTest {
    val server = StubServer.shared
    lateinit var app: Application
    lateinit var service: CoreWorkService
    val events = CopyOnWriteArrayList<EventPack>()
    private val client = object : ICoreClient.Stub() {
        override fun event(code: Int, type: String?) { events += EventPack(code, type) }
    }

    @Before
    fun bindService() {
        server.reset()
        app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, CoreWorkService::class.java)
        // kept, as Android keeps a bound service: its lifecycle (the stub's scope) must not be collected
        service = Robolectric.buildService(CoreWorkService::class.java, intent).create().get()
        val binder = service.onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, CoreWorkService::class.java), binder
        )
        CoreServe.init(app)
        // A new process: the connection binds again (to this test's service), the database is empty.
        val field = { name: String -> AutoAidlBinder::class.java.getDeclaredField(name).apply { isAccessible = true } }
        field("apiRemote").set(CoreServe.mClient, null)
        (field("autoBind").get(CoreServe.mClient) as AtomicBoolean).set(false)
        val db = DbCore::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        await { ((db as Lazy<*>).value as RoomDatabase).clearAllTables() }
        assertEquals(true, await { CoreServe.startUp(server.orgUrl, server.imUrl, server.wssUrl, "appId", "appKey") })
        await { CoreServe.mClient.getServe().register(client) }
        events.clear()
    }

    @After
    fun unbindService() {
        await { CoreServe.logout() }
    }

    /** Logs in as account of company 1, as the page's login does. */
    fun signIn(account: String) = assertEquals(true, await { CoreServe.login("app-token", "1", account, "", "") })

    /** Logs in and starts the socket, then waits until the server has it. */
    fun login(account: String) {
        signIn(account)
        assertEquals(true, await { MessageClient.startWebSocket(1, "push-token") })
        until { server.online(account) }
    }

    /** Runs block off the main thread and lets the main looper run until it returns. */
    fun <T> await(block: suspend () -> T): T {
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        until { job.isCompleted }
        return runBlocking { job.await() }
    }

    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun event(code: Int, data: (String) -> Boolean = { true }) = events.any { it.code == code && data(it.data.orEmpty()) }

    /** Another member's device: a socket logged in as username that keeps what the server pushes. */
    class Peer(server: StubServer, username: String) : WebSocketClient(URI(server.wssUrl)) {
        val frames = CopyOnWriteArrayList<String>()

        init {
            connectBlocking()
            send("""{"ask":0,"data":"{\"username\":\"$username\"}"}""")
        }

        override fun onOpen(handshake: ServerHandshake) {}
        override fun onMessage(message: String) { frames += message }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception) {}
    }

    companion object {
        const val A = "13800000001"
        const val B = "13800000002"
        const val C = "13800000003"
        const val D = "13800000004"
    }
}
