/*
 * Renames a topic on the server and, if the server reports success, in the local database. The
 * topic is first loaded through DbCore, then a Retrofit MessageServe is built lazily under mMutex
 * and cached for the current imUrl. If no token is held yet, the code registers under the lock
 * before calling setGroupName. The result is null when the topic, URL or service is missing or an
 * exception occurs; otherwise it is the server's success flag.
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

internal suspend fun MessageImpl.setTopicName(topicId:Long, name:String):Boolean?{
    val daoTopic = DbCore.daoTopic
    // With no local row, the server is never contacted and the result is null.
    val topic = daoTopic.queryById(topicId)
        ?: return null

    return withContext(Dispatchers.IO) {
        try {
            if (mCoreInfo.imUrl.isEmpty()) {
                return@withContext null
            }

            // Checked without the lock first, then re-checked inside it, so concurrent callers
            // build at most one service per URL.
            if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                mMutex.withLock {
                    // A changed imUrl discards the cached service so it is rebuilt against the new
                    // base URL.
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val builder = RetrofitFactory.createOkHttpClient(false)
                        builder.addInterceptor(
                            MessageHttpHeaderInterceptor(mCoreInfo)
                        )

                        // toHttpUrl throws on a malformed URL; the catch below turns that into
                        // null.
                        val baseUrl = mWsBaseUrl.toHttpUrl()
                        val retrofit = Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(builder.build())
                            .build()

                        mMessageServe = retrofit.create(MessageServe::class.java)
                        Timber.i("getMessageServe create ${mMessageServe.toString()}")
                    }
                }
            }

            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    // Another caller may have registered while this one waited for the lock
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        mMessageServe?.register(
                            appKey = mCoreInfo.appKey,
                            username = mCoreInfo.account,
                            deviceId = mCoreInfo.deviceUuid,
                            face = mCoreInfo.face,
                        )?.checkOauth(mCoreServe)?.takeIf { it.success }?.obj?.run {
                            mCoreInfo.putToken(this)
                        }
                    }
                }
            }

            val serve = mMessageServe ?: return@withContext null

            val success =
                serve.setGroupName(
                    topicId = topicId,
                    name = name,
                    companyId = mCoreInfo.companyId,
                    username = mCoreInfo.account
                ).checkOauth(mCoreServe).success
            // The local row is written back only after the server reports success, so a failed
            // rename leaves the stored name unchanged.
            if (success){
                topic.name = name;
                daoTopic.insert(topic)
            }

            success
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
