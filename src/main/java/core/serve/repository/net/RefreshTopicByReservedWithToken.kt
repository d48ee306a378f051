/*
 * Makes sure a Retrofit message service exists for the current IM URL, registers for a token when
 * none is stored, then fetches the account's saved topics and stores each one locally. The
 * service, its base URL and the token are shared state on MessageImpl, and changes to them are
 * guarded by mMutex. Calls run in a fixed order: build the service, register, then fetch. The
 * result is true once topics are fetched, and null when no URL is configured, no service could be
 * built, or any exception occurs.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal suspend fun MessageImpl.refreshTopicByReservedWithToken(): Boolean? {
    try {
        //service is not configured
        if (mCoreInfo.imUrl.isEmpty()) return null
        //create message serve
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            // Checked again under the lock so that concurrent callers build only one client; a
            // changed URL discards the old service before a new one is built.
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    val okhttpBuilder = RetrofitFactory.createOkHttpClient(false, 2)
                    okhttpBuilder.addInterceptor(
                        MessageHttpHeaderInterceptor(
                            mInfo = mCoreInfo,
                        )
                    )
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(okhttpBuilder.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }
        //token is not registered
        if (mCoreInfo.token.isEmpty()) {
            // The token is checked again under the lock so that only one registration runs at a
            // time.
            mMutex.withLock {
                //trying to register
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister " +
                                "${mCoreInfo.appKey}, " +
                                "${mCoreInfo.account}," +
                                "${mCoreInfo.deviceUuid}," +
                                "${mCoreInfo.face} "
                    )
                    val result = mMessageServe?.register(
                        appKey = mCoreInfo.appKey,
                        username = mCoreInfo.account,
                        deviceId = mCoreInfo.deviceUuid,
                        face = mCoreInfo.face,
                    )?.checkOauth(mCoreServe)
                    // A token is stored only when the result succeeds and carries a value;
                    // otherwise the token stays empty and topics are still fetched.
                    result?.takeIf { it.success }?.obj?.let { value ->
                        mCoreInfo.putToken(value)
                    }
                }
            }
        }
        //fetch the saved topics
        val serve = mMessageServe
        if (null != serve) {
            // Every topic from this fetch is saved with the same timestamp.
            val now = System.currentTimeMillis()
            serve.getSavedTopics(
                username = mCoreInfo.account,
            ).checkOauth(mCoreServe).obj?.forEach {
                save(it, now)
            }
            return true
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
    //service is not available
    return null
}
