/*
 * Extension functions on JWebSocketClient that start and stop a background reconnect loop for the
 * socket. startWebSocket first stops any running loop. It then writes state 0 and the device
 * values to the key-value store and launches the loop in the client's own scope. While the stored
 * state reads 0, the loop tries to reconnect every ten seconds, building the login request once.
 * stopWebSocket clears the starting flag, cancels the loop and waits for it to unwind, stores
 * state 1, sends a stop packet if the socket is open, and closes. All of these share the starting
 * flag, the start job, its stored continuation and mLoginRequest.
 */
package core.serve.ws

import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.repository.db.DbCore
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Suspends the stopper until the start job's finally block resumes the stored continuation, or the
 * job completes, so stopping waits for the reconnect loop to unwind; returns at once when no job is
 * running.
 */
private suspend fun JWebSocketClient.cancelWebSocketStartJobBlock() {
    // Copies the job into a local, so the wait applies to the job seen on entry even if the field
    // is reassigned later.
    withContext(Dispatchers.Default) {
        val tmpJob = mJWebSocketStartJob
        if (tmpJob != null && tmpJob.isActive) {
            // The continuation is stored before cancel(), so the loop's outer finally block can
            // find it and resume this caller.
            suspendCancellableCoroutine { cancellableContinuation ->
                mJWebSocketStartJobCancellable = cancellableContinuation
                tmpJob.cancel()
                // A loop that ended before the continuation was stored ran its finally without it.
                tmpJob.invokeOnCompletion {
                    // The isActive check stops a second resume when the finally block has already
                    // resumed it; resuming twice would throw.
                    if (cancellableContinuation.isActive) cancellableContinuation.resume(Unit)
                }
            }
        }
    }
}


/**
 * Body of the start job; it returns only after the loop has ended and the topic-refresh child has
 * completed, because withContext waits for its children.
 */
private suspend fun JWebSocketClient.startWebSocketJob() {
    withContext(Dispatchers.IO) {
        try {
            mICoreStub.mTopicServe.startSendMessageLooper(mICoreStub)
            // Topic refreshes run beside the reconnect loop instead of delaying its first attempt.
            launch(Dispatchers.IO) {
                mICoreStub.mTopicServe.refreshTopicByReserved()
                mICoreStub.mTopicServe.refreshTopicByMessage()
            }
            // Exits on cancellation, when stopWebSocket clears the flag, or on the break below.
            while (isActive && starting.get()) {
                try {
                    if (isOpen) {
                        // continue still runs the inner finally block, so an open socket is
                        // re-checked every ten seconds rather than in a busy loop.
                        continue
                    }
                    val webSocketState = withContext(Dispatchers.IO) {
                        try {
                            val result = DbCore.daoKeyValue.get("web_socket_state")
                            Timber.i("get key=%s value=%s", "web_socket_state", result)
                            // A missing, empty or unparsable value gives null, which takes the
                            // break branch just as state 1 does.
                            if (!TextUtils.isEmpty(result)) JSON.fromJson<Int>(
                                result,
                                object : TypeToken<Int?>() {}.type
                            ) else null
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (webSocketState == 0) {
                        // The request is built once per run and reused on later reconnects;
                        // stopWebSocket resets it to null.
                        if (mLoginRequest == null) {
                            // Without a webSocketToken the request stays null, and openBlock is
                            // still called on this pass.
                            if (mICoreStub.webSocketToken != null) {
                                mLoginRequest = LoginRequest().apply {
                                    appId = mICoreStub.mCoreInfo.appId
                                    appKey = mICoreStub.mCoreInfo.appKey
                                    companyId = mICoreStub.mCoreInfo.companyId
                                    deviceId = mICoreStub.mCoreInfo.deviceUuid
                                    deviceType = "2"
                                    nickname = mICoreStub.mCoreInfo.name
                                    token = mICoreStub.mCoreInfo.token
                                    notifyType = 4
                                    version = 2
                                    username = mICoreStub.mCoreInfo.account
                                    // Reads back the value that startWebSocket stored; an
                                    // exception or an empty entry leaves this field null.
                                    mobileDeviceType = withContext(Dispatchers.IO) {
                                        try {
                                            val result =
                                                DbCore.daoKeyValue
                                                    .get("mobileDeviceType")
                                            Timber.i("get key=%s value=%s", "mobileDeviceType", result)
                                            if (!TextUtils.isEmpty(result)) JSON.fromJson<Int>(
                                                result,
                                                object : TypeToken<Int?>() {}.type
                                            ) else null
                                        } catch (e: Exception) {
                                            null
                                        }
                                    }
                                    receiveAccount = withContext(Dispatchers.IO) {
                                        try {
                                            val result =
                                                DbCore.daoKeyValue
                                                    .get("mobileDeviceToken")
                                            Timber.i("get key=%s value=%s", "mobileDeviceToken", result)
                                            if (!TextUtils.isEmpty(result)) JSON.fromJson<String>(
                                                result,
                                                object : TypeToken<String?>() {}.type
                                            ) else null
                                        } catch (e: Exception) {
                                            null
                                        }
                                    }
                                }

                            } else {
                                mLoginRequest = null
                            }
                        }
                        // Called on every pass where the socket is not open and the state is 0.
                        openBlock()
                    } else {
                        // The inner finally block still runs, so the loop ends only after one more
                        // ten-second delay.
                        break
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                } finally {
                    // If the job has been cancelled, this delay throws, the outer catch takes the
                    // exception, and the outer finally block runs.
                    delay(10000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Wakes a stopper suspended in cancelWebSocketStartJobBlock. The field is cleared so a
            // later run does not resume a stale continuation.
            mJWebSocketStartJobCancellable?.let { cc ->
                if (cc.isActive) {
                    cc.resume(Unit)
                }
            }
            mJWebSocketStartJobCancellable = null
            Timber.i("startWebSocketJob end")
        }
    }
}

/**
 * The result is the starting flag after the call, so true means a loop is marked as running.
 */
suspend fun JWebSocketClient.startWebSocket(
    mobileDeviceType: Int,
    mobileDeviceToken: String?
): Boolean {
    return withContext(Dispatchers.Default) {
        Timber.i("startWebSocket==================== ${starting.get()}")
        // Stopping first lets an earlier loop unwind before its state and device values are
        // overwritten.
        stopWebSocket()
        // compareAndSet allows one start at a time. The state and device values are stored before
        // launch, so the loop's first read sees 0. The loop runs in the client's scope, so this
        // returns while the socket runs.
        if (starting.compareAndSet(false, true)) {
            DbCore.put("web_socket_state", 0)
            DbCore.put("mobileDeviceType", mobileDeviceType)
            DbCore.put("mobileDeviceToken", mobileDeviceToken)

            // A new job is launched each time; the stored job lets stopWebSocket cancel it.
            mJWebSocketStartJob = this@startWebSocket.launch(Dispatchers.Default) {
                startWebSocketJob()
            }
        }
        Timber.i("startWebSocket ===================== ${starting.get()}")
        return@withContext starting.get()
    }

}

/**
 * Returns true when the starting flag ends up false, including when no loop was running.
 */
suspend fun JWebSocketClient.stopWebSocket(): Boolean {
    return withContext(Dispatchers.Default) {
        Timber.i("stopWebSocket===================== ${starting.get()}")
        // Only the caller that switches the flag from true to false tears down. Repeated or
        // concurrent calls skip straight to the result.
        if (starting.compareAndSet(true, false)) {
            cancelWebSocketStartJobBlock()
            Timber.i("---cancelWebSocketStartJobBlock end")
            // Stored after the loop has unwound, so any later read by a loop sees state 1 and
            // exits.
            DbCore.put("web_socket_state", 1)
            mICoreStub.mTopicServe.stopSendMessageLooper()
            // The stored request is sent back with mobileDeviceType set to -1 and receiveAccount
            // cleared, wrapped as a STATE_STOP packet.
            if (isOpen && mLoginRequest != null) {
                mLoginRequest?.let {
                    it.mobileDeviceType = -1
                    it.receiveAccount = null
                    sendText(
                        JSON.toJson(
                            DataPacket(
                                JWebSocketClient.STATE_STOP,
                                null,
                                JSON.toJson(it),
                                null
                            )
                        )
                    )
                }
            }
            // Cleared so the next start builds a new request from current values.
            mLoginRequest = null
            closeBlock()
        }
        Timber.i("stopWebSocket===================== ${starting.get()}")
        !starting.get()
    }
}


/**
 * 启动协程
 *
 */
private fun JWebSocketClient.launchTryCatch(
    context: CoroutineContext = Dispatchers.IO,
    block: suspend () -> Unit
): Job {
    // Runs in the client's scope. An Exception thrown by block is logged here and not passed to
    // the scope.
    return launch(context) {
        try {
            block()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
