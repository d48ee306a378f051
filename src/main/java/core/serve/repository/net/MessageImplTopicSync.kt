/*
 * Changes a topic's manager through the message service and refreshes the stored topic when that
 * succeeds. The extension builds the Retrofit service under mMutex when none exists or the IM URL
 * has changed. It registers for a token when none is held, then calls changeManager, then getTopic
 * and save. It returns null when there is no URL or service, or on any exception.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import kotlinx.coroutines.sync.withLock
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import okhttp3.HttpUrl.Companion.toHttpUrl

internal suspend fun MessageImpl.syncTopicManager(topicId: Long, username: String): Boolean? {
    try {
        if (mCoreInfo.imUrl.isEmpty()) return null
        // A fast unlocked test, then a recheck under the lock, so concurrent callers build the
        // service only once per URL.
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                // A changed URL drops the old service so it is rebuilt against the new base.
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    val client = RetrofitFactory
                        .createOkHttpClient(false, 2)
                        .addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))

                    // toHttpUrl throws on a malformed URL, and the catch below turns that into a
                    // null result.
                    val baseUrl = mWsBaseUrl.toHttpUrl()
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(client.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }
        // Register only while no token is held yet
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // Rechecked under the lock so only one caller registers; a failed reply leaves the
                // token empty and the call still goes on.
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                    mMessageServe?.register(
                        mCoreInfo.appKey,
                        mCoreInfo.account,
                        mCoreInfo.deviceUuid,
                        mCoreInfo.face
                    )?.checkOauth(mCoreServe)?.apply {
                        if (success) {
                            obj?.let { token -> mCoreInfo.putToken(token) }
                        }
                    }
                }
            }
        }
        // Local copy, so both later calls use one instance even if the field is reset meanwhile.
        val serve = mMessageServe ?: return null
        // The result is changeManager's success flag; the outcome of the topic refresh does not
        // change it.
        return serve.changeManager(
            topicId,
            mCoreInfo.account,
            username,
            mCoreInfo.companyId
        ).checkOauth(mCoreServe).apply {
            if (success) {
                // Time is taken before the fetch and passed to save.
                val time = System.currentTimeMillis()
                serve.getTopic(topicId, 0L).checkOauth(mCoreServe)
                    .let { result ->
                        result.obj?.let { topic ->
                            save(topic, time)
                        }
                    }
            }
        }.success
    } catch (e: Exception) {
        Timber.e(e)
    }
    return null
}
