/*
 * Creates a chat topic for the given receivers over the IM HTTP service and returns the saved
 * topic, or null. Under mMutex, the Retrofit service is rebuilt whenever mCoreInfo.imUrl differs
 * from the cached mWsBaseUrl. If no token is stored, register is called, and a successful result's
 * obj is stored through putToken. createTopic then receives the receivers as JSON, and its topic
 * goes to save.
 */
package core.serve.repository.net

import core.common.JSON
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.vo.Topic
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * 创建会话
 *
 * @param receivers List<String>
 */
internal suspend fun MessageImpl.createTopicWithToken(receivers: List<String>): Topic? = try {
    if (mCoreInfo.imUrl.isNotEmpty()) {
        // (Re)create the message service when the IM base url changed
        if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
            // The outer check runs without the lock, so it is repeated inside to build at most one
            // service per url.
            mMutex.withLock {
                if (mWsBaseUrl != mCoreInfo.imUrl) {
                    // Dropping the old service makes the next block build a client for the new
                    // url.
                    mMessageServe = null
                    mWsBaseUrl = mCoreInfo.imUrl
                }
                if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                    val builder = RetrofitFactory.createOkHttpClient(false, 2)
                    builder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                    mMessageServe = Retrofit.Builder()
                        .baseUrl(mWsBaseUrl.toHttpUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(ResultCallAdapterFactory())
                        .client(builder.build())
                        .build()
                        .create(MessageServe::class.java)
                    Timber.i("getMessageServe create " + mMessageServe.toString())
                }
            }
        }
        if (mCoreInfo.token.isEmpty()) {
            mMutex.withLock {
                // Checked again under the lock so only one caller registers
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i(
                        "tryRegister " + mCoreInfo.appKey + ", " +
                                mCoreInfo.account + "," +
                                mCoreInfo.deviceUuid + "," +
                                mCoreInfo.face + " "
                    )
                    // A null service yields a null result, so no token is stored.
                    val result =
                        mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)
                    // A failed register or a null obj leaves the token empty, so the next call
                    // tries again; createTopic still runs.
                    result?.apply {
                        if (this.success) {
                            this.obj?.apply {
                                mCoreInfo.putToken(this)
                            }
                        }
                    }
                }
            }
        }
        mMessageServe?.let { messageServe ->
            val now = System.currentTimeMillis()
            messageServe.createTopic(
                mCoreInfo.account,
                JSON.toJson(receivers),
                mCoreInfo.companyId
            )
                .checkOauth(mCoreServe)
                .obj?.let { topic ->
                save(topic, now)
            }
        }
    } else null
} catch (e: Exception) {
    // An invalid url from toHttpUrl, or a failing request, ends here and returns null.
    Timber.e(e)
    null
}
