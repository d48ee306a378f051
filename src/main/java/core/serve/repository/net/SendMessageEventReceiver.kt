/*
 * Sends this account's unsent messages to the message server each time messageEventFlow emits.
 * Each round reads a batch from DbCore and turns it into a JSON array. It builds the Retrofit
 * MessageServe for mCoreInfo.imUrl when needed, gets a token under mMutex if there is none, then
 * posts the array. After a successful send, the batch is written back with sendState 1 and the
 * loop fetches the next batch after the newest message time seen. Any other outcome ends the round
 * until the next event.
 */
package core.serve.repository.net

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import core.common.JSON
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.sync.withLock

import okhttp3.HttpUrl.Companion.toHttpUrl

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

internal suspend fun MessageImpl.sendMessageEventReceiver() {
    // collectLatest cancels a round still running when a new event arrives and starts over, so
    // maxTime restarts at 0 for every event.
    messageEventFlow.collectLatest {
        Timber.i("startEventReceiver $it")

        var maxTime = 0L

        Timber.i("startEventReceiver start")
        while (true) {
            Timber.i("startEventReceiver done")

            try {

                // maxTime only grows within one round, so each query is passed the newest message
                // time of the batches already sent; messages without a time leave it unchanged.
                var messageList = DbCore.daoMessage.queryUnSendMessageListAsc(mCoreInfo.account, maxTime)
                Timber.i("startEventReceiver ${JSON.toJson(messageList)}")
                // The loop ends on an empty batch, on any failed or null send result, or on an
                // exception.
                if (messageList.isEmpty()) {
                    break
                }

                val array = JsonArray()
                for (i in messageList.indices) {
                    val message = messageList[i]
                    val item = JsonObject()
                    item.addProperty("msgId", message.msgId)
                    item.addProperty("topicId", message.topicId)
                    item.addProperty("content", message.content)
                    item.addProperty("contentType", message.contentType)

                    array.add(item)

                    // Example: a batch with times 100 and 250 leaves maxTime at 250 for the next
                    // query.
                    message.messageTime?.run {
                        maxTime = max(maxTime, time)
                    }
                    // These field changes reach DbCore only through the insert after a successful
                    // send; on failure the stored rows keep their earlier values.
                    message.sendState = 1
                    message.username = mCoreInfo.account
                }
                // Create the message service if needed, register for a token if missing, then send
                val createResult = withContext(Dispatchers.IO) {
                    try {
                        // An empty imUrl yields null, which the check after the block treats as a
                        // failed send.
                        if (mCoreInfo.imUrl.isEmpty()) {
                            return@withContext null
                        }
                        // The unlocked check keeps the usual path free of the lock, and the checks
                        // are repeated inside it so two callers don't both reset or build the
                        // service. A changed imUrl drops the old service so that one bound to the
                        // new base URL gets built.
                        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                            mMutex.withLock {
                                if (mWsBaseUrl != mCoreInfo.imUrl) {
                                    mMessageServe = null
                                    mWsBaseUrl = mCoreInfo.imUrl
                                }
                                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                                    val builder = RetrofitFactory.createOkHttpClient()
                                    builder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                                    mMessageServe = Retrofit.Builder()
                                        .baseUrl(mWsBaseUrl.toHttpUrl())
                                        .addConverterFactory(GsonConverterFactory.create())
                                        .addCallAdapterFactory(ResultCallAdapterFactory())
                                        .client(builder.build())
                                        .build()
                                        .create(MessageServe::class.java)
                                    Timber.i("getMessageServe create $mMessageServe")
                                }
                            }
                        }

                        if (mCoreInfo.token.isEmpty()) {
                            mMutex.withLock {
                                // Checked again after taking the lock, so only one caller
                                // registers while the others wait and then find the token already
                                // set.
                                if (mCoreInfo.token.isEmpty()) {
                                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")

                                    val response = mMessageServe?.register(
                                        mCoreInfo.appKey,
                                        mCoreInfo.account,
                                        mCoreInfo.deviceUuid,
                                        mCoreInfo.face
                                    )?.checkOauth(mCoreServe)
                                    // Only a successful response with a non-null obj stores a
                                    // token; otherwise the send below still runs with the empty
                                    // token.
                                    response?.takeIf { it.success }?.obj?.let {
                                        mCoreInfo.putToken(it)
                                    }
                                }
                            }
                        }
                        // A null service gives a null result here, which ends the round like a
                        // failed send.
                        mMessageServe?.sendTopicMessage(array.toString())?.checkOauth(mCoreServe)
                    } catch (e: Exception) {
                        Timber.e(e)
                        null
                    }
                }
                if (createResult?.success == true) {
                    // Writes the batch back with sendState 1 and the account as username, after
                    // which the loop queries again with the advanced maxTime.
                    DbCore.daoMessage.insert(*messageList.toTypedArray())
                } else {
                    break
                }
            } catch (e: Exception) {
                // A failed query or insert ends this drain like a failed send; the next event
                // retries.
                Timber.e(e, "startEventReceiver")
                break
            }
        }
        Timber.i("startEventReceiver end")
    }
}
