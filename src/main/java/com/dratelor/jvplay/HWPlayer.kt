/*
 * Plays HoloSens camera video through native Jni calls on a SurfaceView, for either a live stream
 * or a recorded range. A connect call fetches a live URL through the JavaScript bridge and opens a
 * native connection whose id is kept in mPlayId. Native callbacks registered through JniEvent then
 * drive the player: they attach the surface, apply the mute flag and publish states on
 * connectStateFlow and record times on playTimeFlow. Most entry points switch to Dispatchers.Main,
 * so player state is changed from the main thread. Call release when done so that the player stops
 * receiving events.
 */
package com.dratelor.jvplay

import android.content.Context
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.MutableLiveData
import com.lanrolor.holosens.webkit.IJavaScriptBridge
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import timber.log.Timber
import top.zibin.luban.SelfEngine

class HWPlayer(
    internal var mSurfaceView: SurfaceView,
    internal val mJavaScriptBridge: IJavaScriptBridge
) : ConnectEvent {

    /**
     * Cache of the surface and size last passed to holosensPlayerShow, so that repeated
     * surfaceChanged calls do not re-show it; disConnect clears it.
     */
    private var lastSurface: Surface? = null
    private var lastWidth: Int? = null
    private var lastHeight: Int? = null

    @Volatile
    var isSurfaceCreate: Boolean = false
        private set

    @Volatile
    internal var currentState = 0

    @Volatile
    var isConnected = false
        internal set

    /**
     * Exposed with a public getter but not assigned in this class.
     */
    var playStatus = -1
        internal set

    val streamState = MutableLiveData<Int>()
    /**
     * With capacity 1 and DROP_OLDEST, send never suspends, and a collector that falls behind sees
     * only the newest state.
     */
    val connectStateFlow = Channel<Int>(1, BufferOverflow.DROP_OLDEST)
    private val mContext: Context

    internal var bufferTime = 0
    internal var recordTimes = 0
    /**
     * Native connection id; -1 means none. disConnect only acts when it is positive.
     */
    internal var mPlayId = -1
    private var mLastPlayId = -1

    @Volatile
    internal var mLastTime = -1L

    @Volatile
    var mStreamIndex = 1
        internal set


    var mChannelIndex = -1
        internal set
    var mDeviceId: String? = null
        internal set

    internal var mPlayJob: Job? = null

    /**
     * With replay 0 and one extra buffer slot dropping the oldest value, tryEmit always succeeds,
     * and late subscribers get no past times.
     */
    internal val playTime = MutableSharedFlow<Long>(0, 1, BufferOverflow.DROP_OLDEST)
    val playTimeFlow: SharedFlow<Long> = playTime.asSharedFlow()

    companion object {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val PAUSE = 3
    }

    /**
     * Starts muted; true maps to native mute value 0 and false to 1.
     */
    internal val mMute = AtomicBoolean(true)


    /**
     * Decides from mPlayId, not the argument, unless the argument is -1. The first call for a new
     * id reports CONNECTING and remembers the id; a later call for the same id reports CONNECTED.
     * Example: a connect yields id 5 and reports CONNECTING, then onOpened(5) reports CONNECTED.
     */
    internal suspend fun updateConnectState(playId: Int) = withContext(Dispatchers.Main) {
        if (playId == -1) {
            currentState = DISCONNECTED
            connectStateFlow.send(currentState)
        } else if (mPlayId == mLastPlayId) {
            currentState = CONNECTED
            connectStateFlow.send(currentState)
        } else {
            mLastPlayId = mPlayId
            currentState = CONNECTING
            connectStateFlow.send(currentState)
        }
        Timber.i("json -> $playId")
    }


    suspend fun playLive(
        deviceId: String,
        channel: Int,
        stream: Int
    ) = withContext(Dispatchers.Main) {
        playLive(stream, deviceId, channel, this)
    }

    suspend fun playRecord(
        deviceId: String,
        channel: Int,
        begin: Long,
        end: Long,
        stream: Int,
    ) = withContext(Dispatchers.Main) {
        playRecord(begin, stream, deviceId, channel, end, this)
    }


    /**
     * Resets counters and the record range to -1 so that stale record values do not carry over
     * into live mode, closes any previous connection, then opens a new one with the current
     * device, channel and stream.
     */
    internal suspend fun connectLiveInner(): Unit = withContext(Dispatchers.Main) {
        mMute.set(true)
        currentState = CONNECTING
        connectStateFlow.send(currentState)
        bufferTime = 0
        recordTimes = 0
        Timber.i("HWPlayer connectLive ")
        mLastTime = -1L
        mBegin = -1L
        mBeginDayTime = -1L
        mEnd = -1L
        try {
            if (HWUtils.init()) {
                disConnect()
                val deviceId = mDeviceId
                if (deviceId != null) {
                    val response = mJavaScriptBridge.getLiveUrl(deviceId, mChannelIndex, mStreamIndex)
                    val liveUrl = response?.live_urls?.get(0)?.live_url
                    // 协程已取消时不再建立连接
                    if (liveUrl != null && isActive) {
                        mPlayId = Jni.holosensPlayerConnect(liveUrl, mChannelIndex, mStreamIndex)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.i(e)
            // Any failure leaves no connection, so the finally block reports DISCONNECTED;
            // cancellation is rethrown after logging so that it still propagates.
            mPlayId = -1
            if (e is CancellationException) throw e
        } finally {
            // Runs even on failure or cancellation, so observers always get a final state for this
            // attempt; NonCancellable lets it switch to Main once the coroutine is cancelled.
            withContext(NonCancellable) { updateConnectState(mPlayId) }
        }
    }

    internal suspend fun connectRecordInner(): Unit = withContext(Dispatchers.Main) {
        connectRecord(this)
    }

    /**
     * Keeps the device, channel and stream of the previous playRecord and moves the start; the
     * end becomes the end of that day (playRecordSeek).
     */
    suspend fun playRecord(begin: Long) = withContext(Dispatchers.Main) {
        playRecordSeek(begin, this)
    }

    /**
     * Closes only a real connection; when mPlayId is -1 or 0 it changes nothing, including
     * currentState.
     */
    internal fun disConnect() {
        Timber.i("HWPlayer disConnect ")
        if (mPlayId > 0) {
            Jni.holosensPlayerDisconnect(mPlayId)
            mPlayId = -1
            lastHeight = null
            lastWidth = null
            lastSurface = null
            isConnected = false
            currentState = DISCONNECTED
        }
    }

    /**
     * 禁用声音
     * holosensPlayerMute: 0：禁音，1：播放声音
     */
    suspend fun mute() = withContext(Dispatchers.Main) {
        // compareAndSet makes repeated calls no-ops. When not connected, only the flag changes,
        // and onOpened applies it to the next connection.
        if (mMute.compareAndSet(false, true)) {
            if (mPlayId > 0) {
                Jni.holosensPlayerMute(mPlayId, 0)
            }
            Timber.i("voice-> 禁用声音")
        }
    }

    suspend fun unMute() = withContext(Dispatchers.Main) {
        if (mMute.compareAndSet(true, false)) {
            if (mPlayId > 0) {
                Jni.holosensPlayerMute(mPlayId, 1)
            }
            Timber.i("voice-> 播放声音")
        }
    }

    /**
     * Shows video only once the native side has opened the connection and a surface exists;
     * whichever comes last triggers it.
     */
    internal fun updateSurface(surface: Surface, width: Int, height: Int) {
        if (isConnected && isSurfaceCreate) {
            // Example: two surfaceChanged calls at 1080x720 on the same surface call
            // holosensPlayerShow once.
            if (lastWidth != null && lastHeight != null && lastWidth == width && lastHeight == height && lastSurface == surface) return
            lastWidth = width
            lastHeight = height
            lastSurface = surface
            Jni.holosensPlayerShow(
                mPlayId,
                surface,
                0,
                0,
                width,
                height
            )
            Timber.i("HWPlayer updateSurface $lastWidth $lastHeight $surface")
        }
    }

    init {
        mContext = mSurfaceView.context.applicationContext
        // Registration makes the native connection callbacks below reach this player; each returns
        // true only when the event's id matches the current mPlayId.
        JniEvent.connectEvents.add(this)
        mSurfaceView.holder?.apply {
            setKeepScreenOn(true)
            addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    isSurfaceCreate = true
                    Timber.i("HWPlayer surfaceCreated ")
                    try {
                        // Re-sends the current state so that collectors can react to the new
                        // surface; trySend cannot fail for lack of space with DROP_OLDEST.
                        connectStateFlow.trySend(currentState)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                    Timber.i("HWPlayer surfaceChanged ")
                    updateSurface(holder.surface, width, height)
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    Timber.i("HWPlayer surfaceDestroyed ")
                    // Without a surface the connection is closed; it must be reconnected after the
                    // surface is created again.
                    isSurfaceCreate = false
                    disConnect()
                }
            })
        }

    }

    override suspend fun onOpening(playId: Int): Boolean = withContext(Dispatchers.Main) {
        Timber.i("HWPlayer onOpening $playId")
        if (mPlayId == playId) {
            bufferTime = 0
            recordTimes = 0
            currentState = CONNECTING
            connectStateFlow.send(currentState)
            return@withContext true
        }
        return@withContext false
    }

    override suspend fun onBuffering(playId: Int): Boolean = withContext(Dispatchers.Main) {
        Timber.i("HWPlayer onBuffering $playId")
        if (mPlayId == playId) {
            // Counts buffering events since the last onOpening or connect. At the 30th, the
            // connection is closed and DISCONNECTED is published.
            bufferTime++
            if (bufferTime >= 30) {
                disConnect()
                connectStateFlow.send(currentState)
            }
            return@withContext true
        }
        return@withContext false
    }

    override suspend fun onOpened(playId: Int): Boolean = withContext(Dispatchers.Main) {
        Timber.i("HWPlayer onOpened $playId")
        if (mPlayId == playId) {
            isConnected = true
            // The mute flag may have changed while connecting, so it is applied to the newly
            // opened connection.
            Jni.holosensPlayerMute(mPlayId, if (mMute.get()) 0 else 1)
            if (isSurfaceCreate) {
                updateSurface(mSurfaceView.holder.surface, mSurfaceView.width, mSurfaceView.height)
            }
            // mLastPlayId already holds this id from the connect step, so this reports CONNECTED.
            updateConnectState(playId)
            return@withContext true
        }
        return@withContext false
    }

    override suspend fun onClose(playId: Int): Boolean = withContext(Dispatchers.Main) {
        Timber.i("HWPlayer onClose $playId")
        if (mPlayId == playId) {
            bufferTime = 0
            recordTimes = 0
            disConnect()
            // Set explicitly because disConnect leaves currentState unchanged when mPlayId is not
            // positive.
            currentState = DISCONNECTED
            connectStateFlow.send(currentState)
            return@withContext true
        }
        return@withContext false
    }

    override suspend fun onPlayRecordState(playId: Int, time: Long): Boolean =
        withContext(Dispatchers.Main) {
            if (mPlayId == playId) {
                // recordTimes counts consecutive reports of the same time and resets when the time
                // moves. Example: time 1000 repeated 31 times after its first report gives
                // recordTimes 31, which is greater than 30, so playback is closed.
                if (mLastTime != time) {
                    mLastTime = time
                    playTime.tryEmit(time)
                    recordTimes = 0
                } else {
                    recordTimes++
                }
                Timber.i("time->HWPlayer onPlayRecordState $playId time->${HWUtils.format.format(time)} mEnd->${HWUtils.format.format(mEnd)} mLastTime->${HWUtils.format.format(mLastTime)}  recordTimes->$recordTimes")

                // 时间长时间不变或回放已到结束时间时断开
                when {
                    recordTimes > 30 -> {
                        disConnect()
                        connectStateFlow.send(currentState)
                    }
                    // Example: with mEnd at 18:00, the first report at or after 18:00 closes
                    // playback.
                    mLastTime >= mEnd -> {
                        disConnect()
                        connectStateFlow.send(currentState)
                    }
                }
                return@withContext true
            }
            return@withContext false
        }

    suspend fun highDefinition() = withContext(Dispatchers.Main) {
        // Stream 0 is used for high and 1 for standard definition. Both reconnect in the current
        // live or record mode.
        if (mStreamIndex != 0) {
            switchToHighDefinition(this)
        }
    }

    suspend fun standardDefinition() = withContext(Dispatchers.Main) {
        if (mStreamIndex != 1) {
            SwitchToStandardDefinition(this@HWPlayer)(this)
        }
    }

    suspend fun start() = withContext(Dispatchers.Main) {
        StartPlayback(this@HWPlayer)(this)
    }

    /**
     * Returns null when the directory is unavailable, there is no connection id, the native call
     * produced no file, or any step throws.
     */
    suspend fun snapShot(): File? = withContext(Dispatchers.IO) {
        val externalFilesDir = mContext.getExternalFilesDir("snapShot")
        if (externalFilesDir != null && externalFilesDir.isDirectory) {
            if (externalFilesDir.exists() || externalFilesDir.mkdirs()) {
                if (mPlayId != -1) {
                    return@withContext try {
                        var file: File? =
                            File(externalFilesDir, "${System.currentTimeMillis()}_temp" + ".jpg")
                        Jni.holosensPlayerSnapshot(mPlayId, 0, file!!.absolutePath)
                        // The native call's result is judged only by whether the temp file now
                        // exists.
                        file = if (file.exists()) file else null
                        file?.let {
                            val compressed =
                                File(externalFilesDir, "${System.currentTimeMillis()}" + ".jpg")
                            // The temp capture is processed by SelfEngine into a second
                            // timestamped file, then deleted, so only that second file remains.
                            SelfEngine(it.absolutePath, compressed).compress()
                            it.delete()
                            compressed
                        }
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        }
        return@withContext null
    }

    fun release() {
        disConnect()
        // After removal, native events for this player's ids are no longer routed here.
        JniEvent.connectEvents.remove(this)
    }

    var mEnd = -1L
        internal set


    var mBegin = -1L
        internal set

    internal var mBeginDayTime = -1L

    /**
     * Computed lazily from mBegin, or from the current time when mBegin is -1, and cached until
     * mBeginDayTime is reset to -1, as connectLiveInner does.
     */
    val currentDayTime: Long
        get() {
            if (mBeginDayTime == -1L) {
                val t = if (mBegin == -1L) System.currentTimeMillis() else mBegin
                // Formatting and parsing with formatDay drops every field the pattern omits,
                // giving the start of that day in milliseconds.
                mBeginDayTime = HWUtils.formatDay.parse(HWUtils.formatDay.format(t))!!.time
            }
            return mBeginDayTime
        }

}
