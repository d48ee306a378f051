/*
 * Keeps a web socket connection for the core service, logs in over it, and turns packets pushed by
 * the server into local database writes and broadcasts. When starting is set and a login request
 * exists, openBlock builds a fresh engine, connects and blocks until connected, then sends that
 * request wrapped in a DataPacket with ask 0. Incoming text moves from the socket thread into an
 * unlimited channel. A single consumer runs each onMessage job to completion before it takes the
 * next. onMessage dispatches on the ask value, and by default every coroutine runs in the stub's
 * context.
 */
package core.serve.ws

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.common.network.RetrofitFactory
import core.serve.Event
import core.serve.notifyMessage
import core.serve.repository.db.DbCore
import core.serve.stub.ICoreStub
import core.serve.vo.Employee
import core.serve.vo.Message
import core.serve.vo.Topic
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import timber.log.Timber

class JWebSocketClient(
        val mICoreStub: ICoreStub,
        override val coroutineContext: CoroutineContext = mICoreStub.coroutineContext
) : CoroutineScope {

    companion object {
        /**
         * Ask value of the login packet that openBlock sends; an incoming packet with this ask is
         * ignored.
         */
        const val STATE_START = 0
        /**
         * An incoming packet with this ask stops the socket and broadcasts Event.LOGOUT.
         */
        const val STATE_STOP = 1
    }

    internal var mJWebSocketStartJob: Job? = null
    internal var mJWebSocketStartJobCancellable: CancellableContinuation<in Unit>? = null
    internal var mEngine: WebSocketClient? = null
    /**
     * openBlock does nothing unless this is true.
     */
    internal val starting = AtomicBoolean(false)
    /**
     * Serialized into the data field of the login packet; while it is null, openBlock does not
     * connect.
     */
    internal var mLoginRequest: LoginRequest? = null

    // Packets are handled one at a time in arrival order, so an earlier packet's topic reload still
    // in flight cannot overwrite what a later packet changed (a renamed member, ask 65).
    private val packets = Channel<String>(Channel.UNLIMITED).also { channel ->
        launch(Dispatchers.IO) { for (message in channel) onMessage(message).join() }
    }

    /**
     * False when no engine exists, including after closeBlock.
     */
    val isOpen: Boolean
        get() = mEngine?.isOpen ?: false

    private fun createEngine(): WebSocketClient {
        // Socket callbacks run on the library's threads; onMessage only queues the text, so
        // parsing and database work happen in coroutines.
        val engine = object : WebSocketClient(URI(mICoreStub.mCoreInfo.wssUrl)) {

            override fun onOpen(handshakedata: ServerHandshake) {
                Timber.i("onOpen ${handshakedata.httpStatus} ${handshakedata.httpStatusMessage}")
            }

            override fun onMessage(message: String) {
                // trySend on an unlimited channel never waits for room, so the socket thread is
                // not held up by slow packet handling.
                packets.trySend(message)
            }

            override fun onClose(code: Int, reason: String, remote: Boolean) {
                Timber.i("onClose $code $reason $remote")
            }

            override fun onError(ex: Exception) {
                Timber.i(ex, "onError ")
            }

        }
        // Only wss URLs get the SSL socket factory; plain ws URLs use the default sockets.
        if (mICoreStub.mCoreInfo.wssUrl.startsWith("wss:")) {
            engine.setSocketFactory(RetrofitFactory.createSSLSocketFactory())
        }
        Timber.i("url->${mICoreStub.mCoreInfo.wssUrl}")
        return engine
    }

    internal fun closeBlock() {
        // Blocks until the close finishes; clearing the field makes isOpen report false and makes
        // sendText drop any later text.
        mEngine?.closeBlocking()
        mEngine = null
    }

    internal fun openBlock() {
        // Builds a new engine on every call, and sends the login packet only when connectBlocking
        // reports success.
        if (starting.get() && mLoginRequest != null) {
            mEngine = createEngine()
            if (mEngine != null) {
                val value = mEngine?.connectBlocking()
                if (value == true) {
                    // The login request is serialized twice: first into the data string, then
                    // inside the envelope, so the server receives data as a JSON string.
                    val req = JSON.toJson(mLoginRequest)
                    val dataPacket = DataPacket(STATE_START, null, req, null)
                    val text = JSON.toJson(dataPacket)
                    sendText(text)
                }
            }
        }
    }

    internal fun sendText(content: String) {
        try {
            Timber.i("sendText => $content")
            // Text is dropped when there is no engine or it is not open; send failures are logged,
            // not thrown.
            mEngine?.let { if (it.isOpen) it else null }?.send(content)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Returns the Job so the channel consumer can join it; exceptions are caught inside, so one
     * bad packet does not stop the consumer.
     */
    private fun onMessage(message: String) = launch(Dispatchers.IO) {
        try {
            Timber.i("onMessage $message ${Thread.currentThread().name}")
            // The TypeToken supplies the type for the generic fromJson call; malformed JSON throws
            // and is logged by the catch below.
            val dataPacket = JSON.fromJson<DataPacket>(message, object : TypeToken<DataPacket>() {}.type)
            when (dataPacket.ask) {
                STATE_START -> { }
                STATE_STOP -> {
                    stopWebSocket()
                    mICoreStub.sendBroadcast(Event.LOGOUT)
                }
                Event.MESSAGE_CHANGE -> {
                    // Missing data or a message that parses to null ends the handler without a
                    // broadcast.
                    val data = dataPacket.data ?: return@launch
                    val msg = JSON.fromJson<Message?>(data, object : TypeToken<Message?>() {}.type) ?: return@launch
                    val msgId = msg.msgId
                    val oldMsg = DbCore.daoMessage.queryMessage(msgId)
                    // A message already stored keeps its own fields and takes only the new sort
                    // value, while an unknown one is stored as received. Either way it is marked
                    // sendState 1 and tagged with the current account before insert.
                    val saved = if (oldMsg != null) {
                        oldMsg.sort = msg.sort
                        oldMsg
                    } else {
                        msg
                    }
                    saved.sendState = 1
                    saved.username = mICoreStub.mCoreInfo.account
                    DbCore.daoMessage.insert(saved)
                    var topic: Topic? = null
                    // For contentType 0 the topic is always reloaded through the stub before it is
                    // read locally; other content types reload it only when it is missing locally.
                    if (saved.contentType == 0) {
                        // 会话属性id
                        val topicId = saved.topicId
                        if (topicId != null) {
                            mICoreStub.loadTopicById(topicId)
                            topic = DbCore.daoTopic.queryById(topicId)
                        }
                    } else {
                        // 会话属性id
                        val topicId = saved.topicId
                        if (topicId != null) {
                            topic = DbCore.daoTopic.queryById(topicId)
                            if (topic == null) {
                                mICoreStub.loadTopicById(topicId)
                                topic = DbCore.daoTopic.queryById(topicId)
                            }
                        }
                    }
                    // Broadcast and notification are skipped when sender equals receiver. The
                    // message is read back after insert so the broadcast carries the stored row,
                    // and a notification follows only when the topic is known and its onNotify is
                    // 1.
                    if (msg.sender != msg.receiver) {
                        val table = DbCore.daoMessage.queryMessage(saved.msgId)
                        if (table != null) {
                            mICoreStub.sendBroadcast(Event.MESSAGE_CHANGE, JSON.toJson(table))
                            // 开启通知
                            if (topic != null && topic.onNotify == 1) {
                                notifyMessage(mICoreStub.mApplication, topic, table)
                            }
                        }
                    }
                }
                Event.ORGANIZATION_CHANGE -> {
                    // The broadcast is sent only when loadOrganization returns true.
                    if (mICoreStub.loadOrganization()) {
                        mICoreStub.sendBroadcast(Event.ORGANIZATION_CHANGE)
                    }
                }
                Event.EMPLOYEE_CHANGE -> {
                    val data = dataPacket.data ?: return@launch
                    val employee = JSON.fromJson<Employee?>(data, object : TypeToken<Employee?>() {}.type)
                            ?: return@launch
                    // Packets without a username are ignored.
                    employee.username ?: return@launch
                    // At most one branch below runs. Name and face update both fields plus the
                    // manager name, face alone updates the face, name alone updates the name and
                    // manager name, and neither changes nothing. Example: name set, face null, two
                    // matching rows gives update 2, so TOPIC_CHANGE is broadcast.
                    var update = 0
                    if (employee.face != null && employee.name != null) {
                        update = DbCore.daoTopicUser.updateUser(employee.username!!,
                                employee.name!!, employee.face!!)
                        DbCore.daoTopic.updateManagerName(employee.username!!, employee.name!!)
                    }
                    if (employee.name == null && employee.face != null) {
                        update = DbCore.daoTopicUser.updateUserFace(employee.username!!, employee.face!!)
                    }
                    if (employee.name != null && employee.face == null) {
                        update = DbCore.daoTopicUser.updateUserName(employee.username!!, employee.name!!)
                        DbCore.daoTopic.updateManagerName(employee.username!!, employee.name!!)
                    }
                    // Only the topic-user row count decides this; the manager-name update does not
                    // count.
                    if (update >= 1) {
                        mICoreStub.sendBroadcast(Event.TOPIC_CHANGE, JSON.toJson(0))
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Logged and swallowed, so the consumer moves on to the next packet.
            Timber.e(e)
        }
    }
}
