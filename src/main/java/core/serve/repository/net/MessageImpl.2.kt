package core.serve.repository.net

import core.common.JSON
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class MessageImpl(
    private val mCoreInfo: CoreInfo,
    private val mCoreServe: ICoreStub
) {
    private var mMessageServe: MessageServe? = null
    private var mWsBaseUrl: String = ""
    private val mMutex = Mutex()

    /**
     * No replay and one extra slot with DROP_OLDEST, so emit never suspends. Posts made while the
     * collector is busy collapse into one pending event. Posts made with no collector are dropped.
     */
    private val messageEvent = MutableSharedFlow<Int>(0, 1, BufferOverflow.DROP_OLDEST)
    private val messageEventFlow = messageEvent.asSharedFlow()

    private val startAtomicBoolean = AtomicBoolean(false)
    private var mJobLooper: Job? = null
    private val mMutexSendMessage = Mutex()

    // Creates the service for the current IM url and registers a token when missing, then runs block.
    private suspend inline fun <T> tryMessageServeWithToken(crossinline block: suspend CoroutineScope.(MessageServe) -> T?): T? = withContext(Dispatchers.IO) {
        try {
            if (mCoreInfo.imUrl.isEmpty()) {
                return@withContext null
            }
            if (mMessageServe == null) {
                // The same mutex also guards token registration, so building the service and
                // registering never overlap.
                mMutex.withLock {
                    // Inside the lock, a changed imUrl drops the cached service so it is rebuilt
                    // against the new base url.
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val httpClient =
                            RetrofitFactory.createOkHttpClient(false, 2)
                        httpClient.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                        mMessageServe = Retrofit.Builder()
                            .baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(httpClient.build())
                            .build()
                            .create(MessageServe::class.java)
                        Timber.i("getMessageServe create $mMessageServe")
                    }
                }
            }
            if (mCoreInfo.token.isEmpty()) {
                // Token is checked again under the lock so concurrent callers register only once.
                mMutex.withLock {
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")

                        val result = mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)

                        // The token is stored only on a successful reply with a non-null obj.
                        // Otherwise the block below still runs without a token.
                        result?.takeIf { it.success }?.obj?.let {
                            mCoreInfo.putToken(it)
                        }
                    }
                }
            }
            // Null when no service could be built, for example when the url is blank.
            return@withContext mMessageServe?.let { block(it) }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return@withContext null
    }

    private fun Topic.save(syncTime: Long): Topic {
        this.lastSyncTime = syncTime
        this.username = mCoreInfo.account
        val users = this.users
        if (users.isNullOrEmpty()) {
            DbCore.daoTopic.insert(this)
        } else {
            // For type 2 topics, managerName comes from the first user whose creator is 1.
            if (this.type == 2) {
                users.find {
                    it.creator == 1
                }?.let {
                    this.managerName = it.nickname ?: ""
                }
            }
            // Users are stamped with the current account before insert, like the topic itself.
            users.forEach {
                it.username = mCoreInfo.account
            }
            DbCore.daoTopic.insertWithUser(this, *users.toTypedArray())
        }
        // One broadcast per saved topic, carrying the topicId as JSON.
        mCoreServe.sendBroadcast(10086, JSON.toJson(this.topicId))
        return this
    }

    fun startSendMessageLooper(coroutineScope: CoroutineScope) {
        // Stopping first makes a second start replace the running loop instead of being ignored.
        stopSendMessageLooper()
        if (startAtomicBoolean.compareAndSet(false, true)) {
            mJobLooper = coroutineScope.launch(Dispatchers.IO) {
                while (startAtomicBoolean.get()) {
                    try {
                        messageEvent.emit(0)
                    } catch (e: Exception) {
                        Timber.i(e)
                    } finally {
                        // In finally, so a failed emit still waits the full 5 minutes (300000 ms)
                        // before the next tick.
                        delay(TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES))
                    }
                }
            }
        }
    }

    fun stopSendMessageLooper() {
        if (startAtomicBoolean.compareAndSet(true, false)) {
            mJobLooper?.cancel()
            mJobLooper = null
        }
    }

    suspend fun startSendMessageEventReceiver() {
        withContext(Dispatchers.IO) {
            try {
                // collect never returns normally; this suspends until the calling coroutine is
                // cancelled.
                messageEventFlow.collect {
                    Timber.i("startEventReceiver receive $it")
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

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

    suspend fun refreshTopicByMessage(): Boolean = tryMessageServeWithToken { serve ->
        serve.getTopicByMessage()?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj?.let { topics ->
            val syncTime = System.currentTimeMillis()
            topics.forEach { it.save(syncTime) }
            // True whenever the server reports success, even for an empty topic list.
            true
        }
    } ?: false

    suspend fun refreshTopicByReserved(): Boolean = tryMessageServeWithToken { serve ->
        serve.getTopicByReserved()?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj?.let { topics ->
            val syncTime = System.currentTimeMillis()
            topics.forEach { it.save(syncTime) }
            true
        }
    } ?: false

    private suspend fun getTopicById(topicId: Long) = withContext(Dispatchers.IO) {
        DbCore.daoTopic.getTopicById(topicId)
    }

    suspend fun refreshTopicById(topicId: Long) {
        tryMessageServeWithToken { serve ->
            serve.getTopicById(topicId)?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj
                ?.save(System.currentTimeMillis())
        }
    }

    suspend fun sendWebSocketText(topicId: Long, content: String): Message = withContext(Dispatchers.IO) {
        // Serialized so that reading maxId and inserting can't interleave between sends. For
        // example, maxId 41 gives sort 42, and an empty table gives 0.
        mMutexSendMessage.withLock {
            val daoMessage = DbCore.daoMessage
            val message = Message()
            message.msgId = UUID.randomUUID().toString()
            message.ask = 20
            message.code = 0
            message.contentType = 1
            message.messageTime = Date(System.currentTimeMillis())
            message.sender = mCoreInfo.account
            // A companyId that is not numeric is stored as null instead of failing the send.
            message.companyId = try {
                mCoreInfo.companyId.toLong()
            } catch (e: Exception) {
                null
            }

            message.read = 1
            message.sendState = 0
            message.topicId = topicId
            message.content = content
            message.sort = daoMessage.maxId?.plus(1) ?: 0L
            message.username = mCoreInfo.account

            daoMessage.insert(message)

            // Posted after the insert, so whoever handles the event can already read the new row.
            postMessageEvent()

            message
        }
    }

    suspend fun setTopicName(topicId: Long, name: String): Boolean = withContext(Dispatchers.IO) {
        tryMessageServeWithToken { serve ->
            serve.setTopicName(topicId, name)?.checkOauth(mCoreServe)?.success
        } ?: false
    }

    suspend fun setTopicNotify(topicId: Long, enable: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            tryMessageServeWithToken { serve ->
                serve.setTopicNotify(topicId, enable)?.checkOauth(mCoreServe)?.success
            } ?: false
        }

    suspend fun setTopicReserved(topicId: Long, enable: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            tryMessageServeWithToken { serve ->
                serve.setTopicReserved(topicId, enable)?.checkOauth(mCoreServe)?.success
            } ?: false
        }

    suspend fun setTopicFixTop(topicId: Long, enable: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            tryMessageServeWithToken { serve ->
                serve.setTopicFixTop(topicId, enable)?.checkOauth(mCoreServe)?.success
            } ?: false
        }

    private fun filesToMultipartBodyParts(vararg files: File): List<MultipartBody.Part> {
        return files.mapTo(ArrayList(files.size)) {
            // Every file is sent as image/png under the part name "file", whatever its real type.
            val body = it.asRequestBody("image/png".toMediaType())
            MultipartBody.Part.createFormData("file", it.name, body)
        }
    }

    suspend fun createTopic(receivers: List<String>): Topic? = tryMessageServeWithToken { serve ->
        serve.createTopic(receivers)?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj
            ?.save(System.currentTimeMillis())
    }

    /**
     * Null means the service or call was unavailable, which is distinct from a false reply.
     */
    suspend fun quitTopic(topicId: Long): Boolean? = tryMessageServeWithToken { serve ->
        serve.quitTopic(topicId)?.checkOauth(mCoreServe)?.success
    }

    suspend fun kickOutTopic(topicId: Long, users: List<String>): Boolean? =
        tryMessageServeWithToken { serve ->
            serve.kickOutTopic(topicId, users)?.checkOauth(mCoreServe)?.success
        }

    suspend fun addTopicUser(topicId: Long, users: List<String>): Boolean? =
        tryMessageServeWithToken { serve ->
            serve.addTopicUser(topicId, users)?.checkOauth(mCoreServe)?.success
        }

    suspend fun setTopicManager(topicId: Long, username: String): Boolean? =
        tryMessageServeWithToken { serve ->
            serve.setTopicManager(topicId, username)?.checkOauth(mCoreServe)?.success
        }

    suspend fun getWebSocketToken(): String? = tryMessageServeWithToken { serve ->
        serve.getWebSocketToken()?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj
    }

    suspend fun uploadFile(filePaths: List<String>): List<UploadFile>? = tryMessageServeWithToken { serve ->
        serve.uploadFile(filesToMultipartBodyParts(*filePaths.map { File(it) }.toTypedArray()))
            ?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj
    }

    /**
     * Same request as refreshTopicById, but it reports whether a topic was saved.
     */
    suspend fun loadTopicById(topicId: Long): Boolean? = tryMessageServeWithToken { serve ->
        serve.getTopicById(topicId)?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj?.let {
            it.save(System.currentTimeMillis())
            true
        }
    }
}
