/*
 * Sets or clears the reserved flag of one stored topic, first on the message server and then in
 * the local topic table. It loads the topic, flips its reserved value in memory, and then switches
 * to the IO dispatcher. There it rebuilds the Retrofit service if the IM base URL has changed and
 * registers for a token if none is held, sharing mMutex with other callers. It sends the topic's
 * notify, top and reserved settings together. The result is null when the call could not be made
 * or threw, and otherwise the server's success flag.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.repository.db.IDaoTopic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal suspend fun MessageImpl.setTopicReservedWithToken(topicId: Long, enable: Boolean): Boolean? {
    val daoTopic: IDaoTopic = DbCore.daoTopic
    val topicEntity = daoTopic.queryById(topicId) ?: return null
    topicEntity.reserved = if (enable) 1 else 0
    return withContext(Dispatchers.IO) {
        try {
            if (mCoreInfo.imUrl.isEmpty()) {
                return@withContext null
            }
            if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                mMutex.withLock {
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }

                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val builder = RetrofitFactory.createOkHttpClient(false).apply {
                            addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                        }
                        mMessageServe =
                            Retrofit.Builder().baseUrl(mWsBaseUrl.toHttpUrl()).addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(ResultCallAdapterFactory()).client(builder.build()).build()
                                .create(MessageServe::class.java)
                        Timber.i("getMessageServe create $mMessageServe")
                    }
                }
            }
            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    // Check again under the lock: another caller may have registered meanwhile
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        // The token is stored only when registration succeeds and returns a
                        // non-null obj; otherwise the server call below still goes ahead.
                        mMessageServe?.register(mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face)
                            ?.checkOauth(mCoreServe)
                            ?.takeIf { it.success }
                            ?.apply {
                                obj?.run {
                                    mCoreInfo.putToken(this)
                                }
                            }
                    }
                }
            }

            // Null here means no service could be built, for example because the base URL was
            // empty.
            val messageServe = mMessageServe ?: return@withContext null

            messageServe.disposableSettingTopicUser(
                topicId, mCoreInfo.account,
                topicEntity.onNotify,
                topicEntity.fixTop,
                topicEntity.reserved
            ).checkOauth(mCoreServe).success.also {
                // A false result leaves the stored topic unchanged.
                if (it) {
                    daoTopic.insert(topicEntity)
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            // Null keeps a failed call apart from false, which means the server rejected the
            // change.
            null
        }

    }
}
