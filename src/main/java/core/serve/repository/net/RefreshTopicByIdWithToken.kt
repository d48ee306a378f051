/*
 * Refreshes one topic from the message server and returns null when the IM URL is empty or an
 * exception is thrown. It first builds the Retrofit MessageServe, or rebuilds it when the
 * configured imUrl no longer matches the cached base URL. Next it registers for a token if none is
 * stored, then fetches the topic and saves it. Setup and registration each re-check their
 * condition inside mMutex, so racing coroutines build and register only once.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal suspend fun CoroutineScope.refreshTopicByIdWithToken(messageImpl: MessageImpl, topicId: Long): Unit? = try {
    if (messageImpl.mCoreInfo.imUrl.isNotEmpty()) {
        // This is a cheap check outside the lock; the body re-checks because another coroutine may
        // have changed the URL while this one waited.
        if (messageImpl.mMessageServe == null || messageImpl.mWsBaseUrl != messageImpl.mCoreInfo.imUrl) {
            messageImpl.mMutex.withLock {
                if (messageImpl.mWsBaseUrl != messageImpl.mCoreInfo.imUrl) {
                    // Clearing the service forces the next block to build a client for the new
                    // base URL.
                    messageImpl.mMessageServe = null
                    messageImpl.mWsBaseUrl = messageImpl.mCoreInfo.imUrl
                }
                if (messageImpl.mWsBaseUrl.isNotEmpty() && messageImpl.mMessageServe == null) {
                    val okHttpClientBuilder = RetrofitFactory.createOkHttpClient(false)
                    okHttpClientBuilder.addInterceptor(MessageHttpHeaderInterceptor(messageImpl.mCoreInfo))
                    messageImpl.mMessageServe = Retrofit.Builder()
                            .baseUrl(messageImpl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(okHttpClientBuilder.build())
                            .build()
                            .create(MessageServe::class.java)
                    Timber.i("getMessageServe create ${messageImpl.mMessageServe}")
                }
            }
        }
        if (messageImpl.mCoreInfo.token.isEmpty()) {
            messageImpl.mMutex.withLock {
                // The token is checked again under the lock so only the first waiting coroutine
                // registers.
                if (messageImpl.mCoreInfo.token.isEmpty()) {
                    Timber.i("tryRegister ${messageImpl.mCoreInfo.appKey}, ${messageImpl.mCoreInfo.account},${messageImpl.mCoreInfo.deviceUuid},${messageImpl.mCoreInfo.face} ")
                    // Without a service, the chain yields null and no token is stored.
                    messageImpl.mMessageServe?.let { thatMessageServe ->
                        thatMessageServe.register(
                                messageImpl.mCoreInfo.appKey,
                                messageImpl.mCoreInfo.account,
                                messageImpl.mCoreInfo.deviceUuid,
                                messageImpl.mCoreInfo.face)
                    }?.checkOauth(messageImpl.mCoreServe)?.apply {
                        if (success) {
                            obj?.apply {
                                messageImpl.mCoreInfo.putToken(this)
                            }
                        }
                    }
                }
            }
        }
        // Only ask the server again when the last sync is more than a second old
        messageImpl.mMessageServe?.let {
            val syncAt = System.currentTimeMillis()
            // A topic with no recorded sync counts as 0, so it is always fetched; with syncAt 5000
            // and lastSyncTime 4500, the gap of 500 skips the request.
            val lastSyncTime = DbCore.daoTopic.queryLastSyncTimeById(topicId) ?: 0L
            if (syncAt - lastSyncTime > 1000) {
                it.getTopic(topicId, lastSyncTime).checkOauth(messageImpl.mCoreServe).obj?.apply {
                    // The time taken before the request is stored as the new sync time.
                    messageImpl.save(this, syncAt)
                }
            }
        }
    } else null
} catch (exception: Exception) {
    // Any exception from setup, registration, fetching or saving is logged and becomes null, the
    // same result as an empty imUrl.
    Timber.e(exception)
    null
}
