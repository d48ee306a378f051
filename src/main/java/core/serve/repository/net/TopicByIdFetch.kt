/*
 * Fetches a topic from the server when the local database has none with that id, then stores it
 * through impl.save. After a database check, fetch moves to the IO dispatcher and rebuilds the
 * shared Retrofit MessageServe on impl whenever imUrl has changed. If no token is stored it calls
 * register and keeps any token it gets back, then requests the topic. Service creation and
 * registration run under impl.mMutex with a re-check inside the lock, so concurrent fetches build
 * one service and register once.
 */
package core.serve.repository.net

import core.common.network.Result
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.vo.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * 本地没有该话题时，从服务端按 id 拉取并保存
 */
internal class TopicByIdFetch(private val impl: MessageImpl, private val topicId: Long) {

    suspend fun fetch() {
        // An existing row ends the call here, so cached topics cause no network request.
        if (DbCore.daoTopic.queryById(topicId) != null) {
            return
        }

        withContext(Dispatchers.IO) {
            var topic: Topic? = null
            try {
                if (impl.mCoreInfo.imUrl.isEmpty())
                    // With an empty imUrl there is no server to ask, so nothing is fetched.
                    return@withContext null

                // This check runs without the lock; the mutex is taken only when the service is
                // missing or the URL differs.
                if (null == impl.mMessageServe || impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                    impl.mMutex.withLock {
                        // Checked again under the lock because another coroutine may already have
                        // switched the URL; clearing the old service forces a rebuild against the
                        // new base URL.
                        if (impl.mWsBaseUrl != impl.mCoreInfo.imUrl) {
                            impl.mMessageServe = null
                            impl.mWsBaseUrl = impl.mCoreInfo.imUrl
                        }
                        if (impl.mWsBaseUrl.isNotEmpty() && null == impl.mMessageServe) {
                            val builder: OkHttpClient.Builder = RetrofitFactory.createOkHttpClient(false)
                            builder.addInterceptor(MessageHttpHeaderInterceptor(impl.mCoreInfo))

                            val retrofit: Retrofit = Retrofit.Builder()
                                .baseUrl(impl.mWsBaseUrl.toHttpUrl()) //设置网络请求BaseUrl地址
                                .addConverterFactory(GsonConverterFactory.create()) //设置数据解析器
                                .addCallAdapterFactory(ResultCallAdapterFactory())
                                .client(builder.build())
                                .build()
                            impl.mMessageServe = retrofit.create(MessageServe::class.java)
                            Timber.i("getMessageServe create ${impl.mMessageServe}")
                        }
                    }
                }
                if (impl.mCoreInfo.token.isEmpty()) {
                    impl.mMutex.withLock {
                        // Re-checked so that coroutines waiting on the lock skip registering once
                        // the first one has stored a token.
                        if (impl.mCoreInfo.token.isEmpty()) {
                            var result: Result<String>? = null
                            Timber.i(
                                "tryRegister ${impl.mCoreInfo.appKey}, ${impl.mCoreInfo.account},${impl.mCoreInfo.deviceUuid},${impl.mCoreInfo.face} "
                            )
                            // If the service is still null, the safe calls leave result null and
                            // no token is stored.
                            result = impl.mMessageServe?.register(
                                impl.mCoreInfo.appKey,
                                impl.mCoreInfo.account,
                                impl.mCoreInfo.deviceUuid,
                                impl.mCoreInfo.face
                            )?.checkOauth(impl.mCoreServe)
                            if (result?.success == true) {
                                result.obj?.let { impl.mCoreInfo.putToken(it) }
                            }
                        }
                    }
                }

                val serve = impl.mMessageServe ?: return@withContext topic

                // The timestamp is taken before the request and passed to save with the topic.
                val now = System.currentTimeMillis()
                val result: Result<Topic> = serve.getTopic(topicId, 0L).checkOauth(impl.mCoreServe)

                // A null obj leaves topic null and nothing is saved.
                result.obj?.let {
                    topic = impl.save(it, now)
                }

            } catch (e: Exception) {
                // Exceptions from any step are logged here and not rethrown to the caller.
                Timber.e(e)
            }
            // fetch discards this value and returns Unit.
            return@withContext topic
        }
    }

}
