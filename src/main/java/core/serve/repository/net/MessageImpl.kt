/*
 * Handles IM messaging for the current account. Outgoing text messages are stored locally as
 * unsent, and a signal is emitted on a shared flow; a timer loop re-emits the same signal every
 * five minutes so that a collector can post whatever is still unsent. Topics are saved with the
 * account name and the sync time, and each save is followed by a TOPIC_CHANGE broadcast. Server
 * calls go through a Retrofit MessageServe that is built lazily for the current IM URL and rebuilt
 * when that URL changes, and token registration runs under mMutex when no token is stored.
 */
package core.serve.repository.net

import core.common.JSON
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.Event
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.stub.CoreInfo
import core.serve.stub.ICoreStub
import core.serve.vo.Message
import core.serve.vo.Topic
import core.serve.vo.UploadFile
import java.io.File
import java.sql.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Holds the account info and the stub used for broadcasts; both are internal so that code
 * elsewhere in the module can use them.
 */
class MessageImpl(
    internal val mCoreInfo: CoreInfo,
    internal val mCoreServe: ICoreStub
) {
    /**
     * Cached service; it stays null until first built and is reset to null when mWsBaseUrl no
     * longer matches mCoreInfo.imUrl.
     */
    internal var mMessageServe: MessageServe? = null
    /**
     * The URL the cached service was built for; it starts empty, so the first call with a
     * non-empty imUrl builds the service.
     */
    internal var mWsBaseUrl: String = ""
    internal val mMutex: Mutex = Mutex() //锁对象

    /**
     * No replay and one buffered slot that drops the oldest value, so emit never suspends and
     * several signals collapse into one pending wake-up. With no collector, a signal is lost. The
     * value is always 0 here.
     */
    private val messageEvent = MutableSharedFlow<Int>(0, 1, BufferOverflow.DROP_OLDEST)
    internal val messageEventFlow = messageEvent.asSharedFlow()

    /**
     * True while the timer loop should run; compareAndSet lets only one start or stop act on each
     * change of state.
     */
    private val startAtomicBoolean = AtomicBoolean(false)
    private var mJobLooper: Job? = null
    /**
     * Serialises sendWebSocketText so that reading the max id and inserting with the next sort
     * value cannot interleave between two senders.
     */
    private val mMutexSendMessage = Mutex()

    /**
     * Writes the topic with its users when it has any, or alone when the list is null or empty.
     * For type 2 topics, managerName is taken from the user with creator == 1, or set to empty if
     * that user has no nickname; if no such user exists, managerName is left unchanged.
     */
    private fun Topic.save(syncTime: Long): Topic {
        this.lastSyncTime = syncTime
        this.username = mCoreInfo.account
        val users = this.users
        if (users.isNullOrEmpty()) {
            DbCore.daoTopic.insert(this)
        } else {
            if (this.type == 2) {
                users.find {
                    it.creator == 1
                }?.let {
                    this.managerName = it.nickname ?: ""
                }
            }
            users.forEach {
                it.username = mCoreInfo.account
            }
            DbCore.daoTopic.insertWithUser(this, *users.toTypedArray())
        }
        // The broadcast follows both insert paths and carries only the topic id as JSON.
        mCoreServe.sendBroadcast(Event.TOPIC_CHANGE, JSON.toJson(this.topicId))
        return this
    }

    /**
     * Exposes the private extension to other code in the module.
     */
    internal fun save(topic: Topic, syncTime: Long): Topic = topic.save(syncTime)

    /**
     * Cancels any running loop, then starts a new one in the given scope. The loop emits at once
     * and then after each delay; an emit failure is logged, and the delay still runs because it
     * sits in finally.
     */
    fun startSendMessageLooper(coroutineScope: CoroutineScope) {
        stopSendMessageLooper()
        if (startAtomicBoolean.compareAndSet(false, true)) {
            mJobLooper = coroutineScope.launch(Dispatchers.IO) {
                while (startAtomicBoolean.get()) {
                    try {
                        messageEvent.emit(0)
                    } catch (e: Exception) {
                        Timber.i(e)
                    } finally {
                        // 5 minutes converts to 300000 milliseconds.
                        delay(TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES))
                    }
                }
            }
        }
    }

    /**
     * Only the call that flips the flag from true cancels the job; a repeated call does nothing.
     */
    fun stopSendMessageLooper() {
        if (startAtomicBoolean.compareAndSet(true, false)) {
            mJobLooper?.cancel()
            mJobLooper = null
        }
    }

    /**
     * Runs the collector on Dispatchers.IO; any exception thrown while collecting is logged and
     * ends the receiver.
     */
    suspend fun startSendMessageEventReceiver() {
        withContext(Dispatchers.IO) {
            try {
                // collect never returns normally; this suspends until the calling coroutine is
                // cancelled. Each event posts the unsent messages.
                sendMessageEventReceiver()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Wakes the receiver without waiting for the five-minute timer.
     */
    suspend fun postMessageEvent() {
        withContext(Dispatchers.IO) {
            try {
                messageEvent.emit(0)
            } catch (e: Exception) {
                Timber.i(e)
            } finally {
                Timber.i("startEventReceiver postEvent")
            }
        }
    }

    /**
     * Offline sync: fetches the messages after the newest stored one until none are left.
     */
    suspend fun refreshTopicByMessage(): Boolean = refreshTopicByMessageWithToken() ?: false

    /**
     * Returns false when the wrapped call yields null.
     */
    suspend fun refreshTopicByReserved(): Boolean = refreshTopicByReservedWithToken() ?: false

    // Fetches the topic from the server only when it is not stored.
    internal suspend fun getTopicById(topicId: Long) = withContext(Dispatchers.IO) {
        TopicByIdFetch(this@MessageImpl, topicId).fetch()
    }

    /**
     * coroutineScope makes this return only after every coroutine started in that scope has
     * finished.
     */
    suspend fun refreshTopicById(topicId: Long) {
        coroutineScope { refreshTopicByIdWithToken(this@MessageImpl, topicId) }
    }

    /**
     * Stores the message as read and unsent (sendState 0) under mMutexSendMessage, signals the
     * receiver, and returns the stored message. Posting it to the server is left to the event
     * receiver.
     */
    suspend fun sendWebSocketText(topicId: Long, content: String): Message = withContext(Dispatchers.IO) {
        mMutexSendMessage.withLock {
            val daoMessage = DbCore.daoMessage
            val message = Message()
            message.msgId = UUID.randomUUID().toString()
            message.ask = Event.MESSAGE_CHANGE
            message.code = 0
            message.contentType = 1
            message.messageTime = Date(System.currentTimeMillis())
            message.sender = mCoreInfo.account
            // A companyId that cannot be parsed as a number leaves the field null rather than
            // failing the send.
            message.companyId = try {
                mCoreInfo.companyId.toLong()
            } catch (e: Exception) {
                null
            }

            message.read = 1
            message.sendState = 0
            message.topicId = topicId
            message.content = content
            // The sort value is one more than getMaxId, so a max of 41 gives 42; an empty result
            // gives 0.
            message.sort = daoMessage.getMaxId()?.plus(1) ?: 0L
            message.username = mCoreInfo.account

            daoMessage.insert(message)

            postMessageEvent()

            message
        }
    }

    // setTopicName and setTopicFixTop are the extensions in MessageImplSetTopicName.kt and
    // MessageImplSetTopicFixTop.kt.
    suspend fun setTopicNotify(topicId: Long, enable: Boolean): Boolean? =
        withContext(Dispatchers.IO) { setTopicNotifyWithToken(topicId, enable) }

    suspend fun setTopicReserved(topicId: Long, enable: Boolean): Boolean? =
        withContext(Dispatchers.IO) { setTopicReservedWithToken(topicId, enable) }

    /**
     * Each file becomes a form part named file, with its own file name and the image/png media
     * type.
     */
    internal fun filesToMultipartBodyParts(vararg files: File): List<MultipartBody.Part> {
        return files.mapTo(ArrayList(files.size)) {
            val body = it.asRequestBody("image/png".toMediaType())
            MultipartBody.Part.createFormData("file", it.name, body)
        }
    }

    suspend fun createTopic(receivers: List<String>): Topic? = withContext(Dispatchers.IO) {
        createTopicWithToken(receivers)
    }

    /**
     * Builds the service if needed, registers for a token if none is stored, then asks the server
     * to remove the account from the topic. It returns the server's obj, or null when imUrl is
     * empty, when no service exists, or when any step throws. Unlike its siblings, it does not
     * switch to Dispatchers.IO itself.
     */
    suspend fun quitTopic(topicId: Long): Boolean? {
        try {
            if (mCoreInfo.imUrl.isEmpty()) return null
            // The unlocked check skips the mutex on the usual path, and the checks are repeated
            // under the lock so that two callers do not both rebuild the service.
            if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                mMutex.withLock {
                    // A changed URL discards the old service so that it is rebuilt against the new
                    // base URL.
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val builder = RetrofitFactory.createOkHttpClient(false)
                        //加入header的拦截器
                        builder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                        mMessageServe = Retrofit.Builder()
                            .baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(builder.build())
                            .build()
                            .create(MessageServe::class.java)
                        Timber.i("getMessageServe create ${mMessageServe}")
                    }
                }
            }
            // Checked again under the lock, so only one caller registers while the others wait and
            // then see the stored token.
            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        // If the service is still null, register is skipped and result stays null,
                        // so no token is stored.
                        val result = mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(
                            mCoreServe
                        )
                        if (result?.success == true) {
                            // The token is stored only when obj holds one.
                            val token = result.obj
                            if (token != null) mCoreInfo.putToken(token)
                        }
                    }
                }
            }
            // With no service, the quit request is never sent.
            val serve = mMessageServe ?: return null
            val result = serve.quitTopic(
                topicId,
                mCoreInfo.account,
            ).checkOauth(mCoreServe)
            return result.obj
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * Runs on Dispatchers.IO; the result comes straight from kickOutTopicWithToken.
     */
    suspend fun kickOutTopic(topicId: Long, users: List<String>): Boolean? =
        withContext(Dispatchers.IO) { kickOutTopicWithToken(topicId, users) }

    suspend fun addTopicUser(topicId: Long, users: List<String>): Boolean? =
        withContext(Dispatchers.IO) { addTopicUserWithToken(topicId, users) }

    /**
     * Delegates to syncTopicManager on Dispatchers.IO.
     */
    suspend fun setTopicManager(topicId: Long, username: String): Boolean? =
        withContext(Dispatchers.IO) { syncTopicManager(topicId, username) }

    /**
     * The IM token, registered first when missing.
     */
    suspend fun getWebSocketToken(): String? =
        withContext(Dispatchers.IO) { WebSocketTokenFetch(this@MessageImpl).fetch() }

    /**
     * Runs on Dispatchers.IO; the list or null comes straight from uploadFileWithToken.
     */
    suspend fun uploadFile(filePaths: List<String>): List<UploadFile>? =
        withContext(Dispatchers.IO) { uploadFileWithToken(filePaths) }

    /**
     * Fetches the topic and reports whether the request succeeded.
     */
    suspend fun loadTopicById(topicId: Long): Boolean? =
        withContext(Dispatchers.IO) { loadTopicByIdWithToken(topicId) }
}
