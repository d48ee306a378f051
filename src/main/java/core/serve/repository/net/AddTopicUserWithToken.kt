/*
 * Adds users to a chat topic over HTTP and reports whether the server accepted it. It first builds
 * the MessageServe client under mMutex, rebuilding it whenever mCoreInfo.imUrl differs from the
 * cached mWsBaseUrl. If no token is stored, it registers under the same lock before sending. The
 * client and token are shared state on MessageImpl, reused across calls.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.toJoinString
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Returns the server's success flag, or null when imUrl is empty, no service exists, or an
 * exception occurs.
 */
suspend fun MessageImpl.addTopicUserWithToken(topicId: Long, users: List<String>): Boolean? {
    try {
        if (mCoreInfo.imUrl.isEmpty())
            return null

        // The unlocked check keeps the common path lock-free; the checks inside the lock stop
        // concurrent callers from each building a client.
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            mMutex.withLock {
                // A changed base URL drops the old service so it is rebuilt against the new
                // address.
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }

                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    mMessageServe = RetrofitFactory.createOkHttpClient(false, 2).apply {
                        addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    }.let { okhttp ->
                        Retrofit.Builder()
                            .baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(okhttp.build())
                            .build()
                            .create(MessageServe::class.java)
                    }
                    Timber.i("getMessageServe create ${mMessageServe.toString()}")
                }
            }
        }

        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // Checked again under the lock so that when several coroutines find the token
                // empty, only the first registers.
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")

                    // A token is stored only when the result succeeded and obj holds one;
                    // otherwise the request below still goes out without one.
                    mMessageServe?.register(mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face)?.checkOauth(mCoreServe)
                        ?.takeIf { it.success }?.apply {
                            obj?.also {
                                mCoreInfo.putToken(it)
                            }
                        }
                }
            }
        }

        return mMessageServe?.addTopicUser(topicId, mCoreInfo.account, users.toJoinString(), null)
            ?.checkOauth(mCoreServe)
            ?.success
    } catch (e: Exception) {
        // Any exception is logged and swallowed, so the function falls through to null.
        Timber.e(e)
    }

    return null
}
