/*
 * Fetches one topic from the IM server, building the Retrofit service and registering for a token
 * first when either is missing. The service is built, or rebuilt when the IM url changes, under
 * mMutex, which the token registration also takes. The topic request runs only after those steps,
 * and a successful body is passed to save with the time the request started.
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

/**
 * Returns the topic request's success flag, or null when the IM url is empty, no service exists,
 * or an Exception is thrown.
 */
suspend fun MessageImpl.loadTopicByIdWithToken(topicId: Long): Boolean? {
    try {
        if (mCoreInfo.imUrl.isEmpty()) {
            return null
        }
        // The unlocked check avoids the lock once the service exists for the current IM url; the
        // checks inside repeat under the lock so only one caller builds it.
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                // The IM url may have changed since the service was built
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    val okHttpClient = RetrofitFactory.createOkHttpClient(false)
                    okHttpClient.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe =
                        Retrofit
                                .Builder()
                                .baseUrl(mWsBaseUrl.toHttpUrl())
                                .addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(ResultCallAdapterFactory())
                                .client(okHttpClient.build())
                                .build()
                                .create(MessageServe::class.java)
                    Timber.i("getMessageServe create $mMessageServe")
                }
            }
        }
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // Another caller may have registered while we waited for the lock
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister " +
                            "${mCoreInfo.appKey}, ${mCoreInfo.account}," +
                            "${mCoreInfo.deviceUuid}," +
                            "${mCoreInfo.face} "
                    )
                    // A null service or a null register response leaves result null, so no token
                    // is stored and the request below runs without one.
                    val result = mMessageServe?.run {
                        register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)
                    }
                    // The token is stored only when registration succeeded and carried a non-null
                    // obj.
                    if (result?.success == true) {
                        result.obj?.let {
                            mCoreInfo.putToken(it)
                        }
                    }
                }
            }
        }
        return mMessageServe?.let {
            // The start time is taken before the request, so save receives when the request began,
            // not when it finished.
            val start = System.currentTimeMillis()
            val result = it.getTopic(topicId, 0L).checkOauth(mCoreServe)
            if (result.success) {
                result.obj?.let {
                    save(it, start)
                }
            }
            result.success
        }
    } catch (e: Exception) {
        // Any Exception, such as an invalid url rejected by toHttpUrl or a failed call, is logged
        // and reported as null.
        Timber.e(e)
        return null
    }
}
