/*
 * Gets the websocket token for the message service. It first builds a Retrofit client for the
 * current IM URL if none is cached, then registers the device when no token is stored. Each step
 * checks its condition outside and again inside the shared mutex on MessageImpl, so concurrent
 * callers do not repeat the work. It returns null for an empty IM URL, a missing client or any
 * thrown exception.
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

internal class WebSocketTokenFetch(private val impl: MessageImpl) {

    suspend fun fetch(): String? {
        try {
            if (impl.mCoreInfo.imUrl.isEmpty())
                return null

            // messageServe
            if (impl.mMessageServe == null || impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                impl.mMutex.withLock {
                    // A changed IM URL drops the cached service, so the check below rebuilds it
                    // against the new base URL.
                    if (impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                        impl.mMessageServe = null
                        impl.mWsBaseUrl = impl.mCoreInfo.imUrl
                    }
                    if (impl.mWsBaseUrl.isNotEmpty() && impl.mMessageServe == null) {
                        val okHttpClient = RetrofitFactory.createOkHttpClient(false, 2).apply {
                            // The interceptor gets mCoreInfo, so every service call is built with
                            // the shared core info.
                            addInterceptor(MessageHttpHeaderInterceptor(impl.mCoreInfo))
                        }
                        impl.mMessageServe = Retrofit.Builder()
                            .baseUrl(impl.mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(okHttpClient.build())
                            .build()
                            .create(MessageServe::class.java)
                        Timber.i("getMessageServe create ${impl.mMessageServe}")
                    }
                }
            }
            // 注册
            if (impl.mCoreInfo.token.isEmpty()) {
                impl.mMutex.withLock {
                    // This is checked again under the lock because a caller that held the lock
                    // earlier may already have stored a token.
                    if (impl.mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${impl.mCoreInfo.appKey}, ${impl.mCoreInfo.account},${impl.mCoreInfo.deviceUuid},${impl.mCoreInfo.face} ")
                        val result = impl.mMessageServe?.register(
                            impl.mCoreInfo.appKey,
                            impl.mCoreInfo.account,
                            impl.mCoreInfo.deviceUuid,
                            impl.mCoreInfo.face
                        )?.checkOauth(impl.mCoreServe)
                        // The token is stored only when the result succeeded and carries a
                        // non-null obj; otherwise it stays empty and the next fetch tries to
                        // register again.
                        result?.takeIf { it.success }?.run {
                            result.obj?.apply {
                                impl.mCoreInfo.putToken(this)
                            }
                        }
                    }
                }
            }
            // When registration did not succeed, this returns the still-empty token rather than
            // null.
            return if (impl.mMessageServe == null) null else impl.mCoreInfo.token
        } catch (e: Exception) {
            // After logging, control falls through to the null return below.
            Timber.e(e)
        }
        return null
    }
}
