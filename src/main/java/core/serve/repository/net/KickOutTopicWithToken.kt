/*
 * Sends a request that kicks users out of a topic through a Retrofit MessageServe that is built
 * lazily and kept on MessageImpl. kickOutTopicWithToken first makes sure the service matches the
 * current IM URL, rebuilding it through updateMessageServe under mMutex. If no token is stored, it
 * then registers under the same mutex. Last it calls kickOutTopic and returns the oauth-checked
 * success flag. It returns null when the URL is empty, the service is absent or any exception is
 * thrown.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.toJoinString

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import kotlinx.coroutines.sync.withLock

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

import timber.log.Timber

/**
 * 踢人
 */
internal suspend fun MessageImpl.kickOutTopicWithToken(
    topicId:Long,
    users:List<Any>):Boolean?{

    return try {

        // With no IM URL no service can be built, so the call returns null before taking the
        // mutex.
        if (mCoreInfo.imUrl.isEmpty()) {
            return null
        }
        // region 获取 MessageServe .
        if (mMessageServe ==null || mWsBaseUrl != mCoreInfo.imUrl){
        // The check outside the lock skips locking when nothing has changed; updateMessageServe
        // checks again inside the lock.
        mMutex.withLock {
            updateMessageServe()
            }
        }
        //endregion

        // region 登记 .
        if (mCoreInfo.token.isEmpty()){
            mMutex.withLock {
                // 加锁后再次检查, 其他协程可能已完成登记
                if (mCoreInfo.token.isEmpty()) {
                    Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account}," +
                            "${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                    mMessageServe?.let { messageNetApi->
                        messageNetApi.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)?.let {
                            // The token is stored only on success with a non-null obj; otherwise
                            // it stays empty, the kick still goes ahead, and the next call
                            // registers again.
                            if (it.success){
                                val token = it.obj
                                token?.let {t->
                                    mCoreInfo.putToken(t)
                                }
                            }
                        }

                    }
                }
            }
        }
        //endregion

        mMessageServe?.let { messageServe->
            val messageOauthRes = messageServe.kickOutTopic(topicId,mCoreInfo.account,users.toJoinString(),null)
            messageOauthRes.checkOauth(mCoreServe).success
        }
    }catch (e:Exception){
        // Errors are logged and turned into null, the same result as a missing URL.
        Timber.e(e)
        null
    }


}

private suspend fun MessageImpl.updateMessageServe(): Unit {
    // A changed URL drops the old service so that it is rebuilt against the new base URL.
    if (!mWsBaseUrl.equals(mCoreInfo.imUrl)) {
        mMessageServe = null// mCoreInfo.imUrl相关参数变化, 重置 MessageServe
        mWsBaseUrl = mCoreInfo.imUrl
    }
    // A service is built only when the URL is non-empty and none exists yet, so calls after a
    // build do nothing.
    mWsBaseUrl.let { imUrl ->
        if (imUrl.isNotEmpty() && mMessageServe == null) {
            val builder: OkHttpClient.Builder = RetrofitFactory.createOkHttpClient(false, 2)
            // Every request made through this client goes through the header interceptor, which is
            // built from mCoreInfo.
            builder.addInterceptor(MessageHttpHeaderInterceptor(this.mCoreInfo))
            mMessageServe = Retrofit.Builder()
                .baseUrl(imUrl.toHttpUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(ResultCallAdapterFactory())
                .client(builder.build())  // 设置OKHttp
                .build()
                .create(MessageServe::class.java)
            Timber.i("getMessageServe create $mMessageServe")
        }
    }
}
