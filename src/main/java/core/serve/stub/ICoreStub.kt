/*
 * Serves an AIDL core interface to client plugins. It also acts as a coroutine scope for
 * background work. Plugins register ICoreClient callbacks, and events are sent to all of them as a
 * code plus optional JSON text. Each synchronous binder call runs its work on the IO dispatcher
 * and waits, turning a thrown exception into false, -1 or null. The organization and message
 * services share one CoreInfo, and each gets this stub so it can call back into it.
 */
package core.serve.stub

import core.common.JSON
import android.app.Application
import core.serve.Event
import core.serve.ICore
import core.serve.ICoreClient
import core.serve.client.IAidlClientExecutor
import core.serve.repository.net.MessageImpl
import core.serve.repository.net.OrganizationImpl
import core.serve.repository.net.setTopicFixTop
import core.serve.repository.net.setTopicName
import core.serve.vo.Message
import core.serve.vo.UploadFile
import core.serve.ws.JWebSocketClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Launched coroutines use the supplied coroutineContext, so cancelling that context stops the
 * message event receiver started below.
 */
class ICoreStub(
    val mApplication: Application,
    override val coroutineContext: CoroutineContext
) : ICore.Stub(), CoroutineScope {
    /**
     * Built from the Application and passed to both services, so they work on the same instance.
     */
    val mCoreInfo: CoreInfo = CoreInfo(mApplication)
    /**
     * Registry of plugin callbacks keyed by the integer id that register returns.
     */
    private val pluginCallback: IAidlClientExecutor<ICoreClient> = ICoreStubPluginCallback()

    internal val mOrganizationServe = OrganizationImpl(mCoreInfo, this)
    internal val mTopicServe = MessageImpl(mCoreInfo, this)
    internal var mJWebSocketClient = JWebSocketClient(this)

    init {
        // Property initializers run before this init block, so mTopicServe already exists here.
        // The receiver is started at construction, before any init or login call, and is not
        // awaited.
        launch {
            mTopicServe.startSendMessageEventReceiver()
        }
    }

    // Runs the block on the IO dispatcher and waits for it; failures are logged and yield null.
    private fun <T> blocking(block: suspend CoroutineScope.() -> T): T? {
        // runBlocking holds the calling binder thread until the IO work finishes, so every wrapped
        // call is synchronous for the client.
        return runBlocking(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    override fun test() {
        launch {
            // Sends event code 1 with no data to every registered plugin.
            sendBroadcast(1)
        }
    }

    override fun register(plugin: ICoreClient): Int {
        return pluginCallback.register(plugin)
    }

    override fun unregister(pluginId: Int): Boolean {
        return pluginCallback.unregister(pluginId)
    }

    /**
     * JvmOverloads adds a Java overload taking only the code, which sends null data.
     */
    @JvmOverloads
    internal fun sendBroadcast(code: Int, data: String? = null) {
        // Ids are looked up one by one, so an id with no callback is skipped through the safe
        // call.
        pluginCallback.getPluginCallBackKeys().forEach { pluginId ->
            try {
                pluginCallback.findPluginCallback(pluginId)?.event(code, data)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    internal fun <T> sendBroadcastBy(code: Int, vararg data: T) {
        var json: String? = null
        // No arguments send null. One argument sends that value's JSON. Two or more send the
        // vararg array, so sendBroadcastBy(5, a, b) sends the JSON of [a, b].
        if (data.isNotEmpty()) {
            json = if (data.size == 1) {
                JSON.toJson(data[0])
            } else {
                JSON.toJson(data)
            }
        }
        sendBroadcast(code, json)
    }

    internal fun logoutServe() {
        // The session is logged out and the socket is stopped before LOGOUT is broadcast. The
        // Boolean results of both calls are ignored.
        logout()
        stopWebSocket()
        sendBroadcast(Event.LOGOUT)
    }

    override fun init(
        appId: String,
        appKey: String,
        orgUrl: String,
        imUrl: String,
        wssUrl: String
    ): Boolean {
        // This call is not wrapped in blocking; a null from initBlocking is reported as false.
        // setUrl, login, logout and setCompanyId follow the same pattern.
        return initBlocking(appId, appKey, orgUrl, imUrl, wssUrl) ?: false
    }

    override fun setUrl(orgUrl: String, imUrl: String, wssUrl: String): Boolean {
        return setUrlBlocking(orgUrl, imUrl, wssUrl) ?: false
    }

    override fun login(
        appToken: String,
        companyId: String,
        account: String,
        name: String,
        face: String
    ): Boolean {
        return loginBlocking(appToken, companyId, account, name, face) ?: false
    }

    override fun logout(): Boolean {
        return logoutBlocking() ?: false
    }

    override fun loadTopicByMessage(): Boolean {
        return blocking {
            mTopicServe.refreshTopicByMessage()
        } ?: false
    }

    override fun loadTopicByReserved(): Boolean {
        return blocking {
            mTopicServe.refreshTopicByReserved()
        } ?: false
    }

    override fun createTopic(receivers: MutableList<String>): Long {
        return blocking {
            // -1 tells the client that no topic id was produced, including when an exception was
            // thrown.
            createTopicBlocking(receivers)
        } ?: -1L
    }

    override fun quitTopic(topicId: Long): Boolean {
        return blocking {
            mTopicServe.quitTopic(topicId)
        } ?: false
    }

    override fun kickOutTopic(topicId: Long, users: MutableList<String>): Boolean {
        return blocking {
            mTopicServe.kickOutTopic(topicId, users)
        } ?: false
    }

    override fun addTopicUser(topicId: Long, users: MutableList<String>): Boolean {
        return blocking {
            mTopicServe.addTopicUser(topicId, users)
        } ?: false
    }

    override fun setTopicName(topicId: Long, name: String): Boolean {
        return blocking {
            mTopicServe.setTopicName(topicId, name)
        } ?: false
    }

    override fun setTopicManager(topicId: Long, username: String): Boolean {
        return blocking {
            mTopicServe.setTopicManager(topicId, username)
        } ?: false
    }

    override fun setTopicNotify(topicId: Long, enable: Boolean): Boolean {
        return blocking {
            mTopicServe.setTopicNotify(topicId, enable)
        } ?: false
    }

    override fun setTopicReserved(topicId: Long, enable: Boolean): Boolean {
        return blocking {
            mTopicServe.setTopicReserved(topicId, enable)
        } ?: false
    }

    override fun setTopicFixTop(topicId: Long, enable: Boolean): Boolean {
        return blocking {
            mTopicServe.setTopicFixTop(topicId, enable)
        } ?: false
    }

    override fun loadTopicById(topicId: Long): Boolean {
        return blocking {
            mTopicServe.loadTopicById(topicId)
        } ?: false
    }

    override fun loadOrganization(): Boolean {
        return blocking {
            mOrganizationServe.loadOrganization()
        } ?: false
    }

    override fun uploadFile(filePaths: MutableList<String>): List<UploadFile>? {
        return blocking {
            // Failure reaches the client as null, not as a default list.
            uploadFileBlocking(filePaths)
        }
    }

    override fun sendWebSocketText(topicId: Long, content: String): Message? {
        return blocking {
            mTopicServe.sendWebSocketText(topicId, content)
        }
    }

    override fun setCompanyId(companyId: String): Boolean {
        return setCompanyIdBlocking(companyId) ?: false
    }

    override fun getWebSocketToken(): String? {
        return blocking {
            mTopicServe.getWebSocketToken()
        }
    }

    override fun startWebSocket(mobileDeviceType: Int, mobileDeviceToken: String?): Boolean {
        return blocking {
            startWebSocketBlocking(mobileDeviceType, mobileDeviceToken)
        } ?: false
    }

    override fun stopWebSocket(): Boolean {
        return blocking {
            stopWebSocketBlocking()
        } ?: false
    }

    override fun version(): Int {
        // Fixed interface version that clients can query.
        return 1
    }
}
