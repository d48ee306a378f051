/*
 * Sets or clears the pinned flag of a locally stored topic and sends the change to the message
 * server, saving it locally only when the server reports success. It reads and may rebuild
 * MessageImpl's shared service, base URL and token under mMutex: it creates the service when the
 * URL is new or unset, and registers for a token when none is stored. The result is null when the
 * topic is unknown, no URL is configured, no service exists or a call throws; otherwise it is the
 * server's success flag.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

suspend fun MessageImpl.setTopicFixTop(
    topicId: Long,
    enable: Boolean
): Boolean? {
    val daoTopic = DbCore.daoTopic
    // An unknown topic returns null before any network work.
    val topic = daoTopic.queryById(topicId) ?: return null

    // Only the in-memory copy changes here; the stored row is rewritten after the server accepts
    // the change, so a rejected call leaves it untouched.
    topic.fixTop = if (enable) 1 else 0

    return withContext(Dispatchers.IO) {
        try {
            if (mCoreInfo.imUrl.isEmpty()) {
                return@withContext null
            }

            // The unlocked test keeps the common path off the mutex, and the checks are repeated
            // inside so concurrent callers don't both rebuild the service; a changed URL drops the
            // old service so it is rebuilt against the new base.
            if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                mMutex.withLock {
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }

                    // 配置了 http 地址
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val okHttpClient = RetrofitFactory.createOkHttpClient(false, 2)
                        okHttpClient.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))

                        val msgRetrofit = Retrofit.Builder()
                            .baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(okHttpClient.build())
                            .build()

                        mMessageServe = msgRetrofit.create(MessageServe::class.java)
                        Timber.i("getMessageServe create ${mMessageServe.toString()}")
                    }
                }
            }

            // Without a stored token, register first and keep the returned token
            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    // Rechecked under the lock so only one caller registers; a failed or
                    // unsuccessful registration leaves the token empty and the request below still
                    // goes out.
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account}," +
                                "${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        val registerResult = mMessageServe
                            ?.register(
                                mCoreInfo.appKey, mCoreInfo.account,
                                mCoreInfo.deviceUuid, mCoreInfo.face
                            )?.checkOauth(mCoreServe)?.takeIf { checkResult -> checkResult.success }
                        registerResult?.obj?.also {
                            mCoreInfo.putToken(it.toString())
                        }
                    }
                }
            }

            val msgServe = mMessageServe ?: return@withContext null
            // The topic's current notify and reserved values are sent alongside the new fixTop.
            val disposableResult = msgServe.disposableSettingTopicUser(
                topicId, mCoreInfo.account, topic.onNotify,
                topic.fixTop, topic.reserved
            ).checkOauth(mCoreServe).success

            if (disposableResult) {
                daoTopic.insert(topic)
            }
            return@withContext disposableResult
        } catch (e: Exception) {
            Timber.e(e)
            return@withContext null
        }
    }
}
