/*
 * Changes the notify flag of a stored topic on the message server and saves it locally only if the
 * server accepts it. Under mMutex, it first builds the Retrofit MessageServe when none exists or
 * the IM URL has changed. Next it registers once for a token if none is stored. Then it posts the
 * topic settings. The result is null when the topic is missing, the IM URL is empty, no service
 * exists or an exception occurs; otherwise it is the server's success flag.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal suspend fun MessageImpl.setTopicNotifyWithToken(topicId: Long, enable: Boolean): Boolean? {
    val daoTopic = DbCore.daoTopic
    // An unknown topic returns null before any network work, and the flag change stays in memory
    // until the server agrees.
    val item = daoTopic.queryById(topicId) ?: return null
    item.onNotify = if (enable) 1 else 0
    return withContext(Dispatchers.IO) {
        try {
            if (mCoreInfo.imUrl.isEmpty()) {
                return@withContext null
            }
            // Checked outside the lock and again inside it, so concurrent callers build only one
            // client, and a changed URL drops the old service.
            if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                mMutex.withLock {
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val builder = RetrofitFactory.createOkHttpClient(false)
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
            // Register once to obtain a token when none is stored yet
            if (mCoreInfo.token.isEmpty()) {
                // Re-checked under the lock so only one caller registers; if registration fails,
                // the token stays empty and the settings call below still runs.
                mMutex.withLock {
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)
                            ?.takeIf { it.success }
                            ?.obj?.let { mCoreInfo.putToken(it) }
                    }
                }
            }
            val serve = mMessageServe ?: return@withContext null
            // Sends the stored row's fixTop and reserved values, so only onNotify differs from
            // what is saved.
            val success = serve.disposableSettingTopicUser(
                topicId,
                mCoreInfo.account,
                item.onNotify,
                item.fixTop,
                item.reserved
            ).checkOauth(mCoreServe).success
            // Writing only on success keeps a rejected change out of the local database.
            if (success) {
                daoTopic.insert(item)
            }
            success
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
