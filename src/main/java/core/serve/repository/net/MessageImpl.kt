package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class MessageImpl {
    private var mWsBaseUrl = ""
    private val mMutex: Mutex = Mutex() //锁对象

    private var mMessageServe: MessageServe? = null

    /**
     * Returns null when imUrl is empty, the service cannot be built, or any call throws; otherwise
     * returns the server's obj.
     */
    suspend fun quitTopic(topicId: Long): Boolean? {
        try {
            if (mCoreInfo.imUrl.isEmpty()) return null
            if (mMessageServe == null) {
                mMutex.withLock {
                    // Under the lock, a changed imUrl drops the cached service so it is rebuilt
                    // against the new base URL.
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val builder = RetrofitFactory.createOkHttpClient(false)
                        //加入header的拦截器
                        builder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                        mMessageServe = Retrofit.Builder()
                            .baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(builder.build())
                            .build()
                            .create(MessageServe::class.java)
                        Timber.i("getMessageServe create ${mMessageServe}")
                    }
                }
            }
            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    // Checked again inside the lock so concurrent callers register only once.
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        val result = mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(
                            mCoreServe
                        )
                        if (result?.success == true) {
                            // The token is stored only when obj is a String.
                            val token = result.obj as? String
                            if (token != null) mCoreInfo.putToken(token)
                        }
                    }
                }
            }
            val serve = mMessageServe ?: return null
            val result = serve.quitTopic(
                topicId,
                mCoreInfo.account,
            ).checkOauth(mCoreServe)
            // A non-Boolean obj throws ClassCastException, which is caught below and yields null.
            return result.obj as Boolean?
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

}
