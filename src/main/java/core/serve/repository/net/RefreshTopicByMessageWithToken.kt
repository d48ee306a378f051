/*
 * Pulls pending messages for the current account from the IM server into the local database. The
 * extension first makes sure a Retrofit service exists for the configured IM URL, then registers
 * for a token if none is stored. After that it repeatedly fetches messages newer than the last
 * stored id and inserts them, until a batch comes back empty. The service, base URL and token are
 * shared fields, guarded by mMutex. It returns null when there is no URL or service or an outer
 * step throws, and true otherwise.
 */
package core.serve.repository.net

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.common.network.Result
import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import core.serve.vo.SockDataPack
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal suspend fun MessageImpl.refreshTopicByMessageWithToken(): Boolean? {
        try {
            if (mCoreInfo.imUrl.isEmpty()) return null
            // This unlocked check is only a fast path; it is repeated under the lock so that two
            // callers never both rebuild the service.
            if (mMessageServe == null || mWsBaseUrl != mCoreInfo.imUrl) {
                mMutex.withLock {
                    // A changed URL discards the old service, so the block below builds a new one
                    // against the new base URL.
                    if (mWsBaseUrl != mCoreInfo.imUrl) {
                        mMessageServe = null
                        mWsBaseUrl = mCoreInfo.imUrl
                    }
                    if (mWsBaseUrl.isNotEmpty() && mMessageServe == null) {
                        val builder = RetrofitFactory.createOkHttpClient(false, 2)
                        builder.addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                        mMessageServe = Retrofit.Builder().baseUrl(mWsBaseUrl.toHttpUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(ResultCallAdapterFactory())
                            .client(builder.build()).build().create(MessageServe::class.java)

                        Timber.i("getMessageServe create ${mMessageServe}")
                    }
                }
            }

            //第一步刷新token信息
            var token: Result<String>? = null
            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    // checked again under the lock
                    if (mCoreInfo.token.isEmpty()) {
                        Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                        token = mMessageServe?.register(
                            mCoreInfo.appKey,
                            mCoreInfo.account,
                            mCoreInfo.deviceUuid,
                            mCoreInfo.face
                        )?.checkOauth(mCoreServe)
                        // Only a successful result with a value is stored; otherwise the token
                        // stays empty and the next call tries registration again.
                        token?.takeIf { it.success }?.obj?.let {
                            mCoreInfo.putToken(it)
                        }
                    }
                }
            }

            val messageServe =
                mMessageServe ?: return null

            val messages = arrayListOf<Message>()
            try {
                do {
                    // Each pass reads the newest stored id, so the rows inserted in the previous
                    // pass move the cursor forward; an account with no messages starts from 0.
                    val lastMessageId = DbCore.daoMessage.getLastMessageId(mCoreInfo.account) ?: 0
                    Timber.i("lastMessageId ->${lastMessageId}")

                    messageServe.getMessages(lastMessageId).obj?.let { items ->
                        for (item in items) {
                            val sockDataPack = JSON.fromJson<SockDataPack>(item, object : TypeToken<SockDataPack>() {}.type)
                            // a pack with ask == 1 discards the whole batch
                            if (sockDataPack.ask == 1) {
                                messages.clear()
                                // This leaves only the for loop; the list is already empty, so the
                                // check below ends the outer loop.
                                break
                            }
                            val message = JSON.fromJson<Message>(sockDataPack.data, object : TypeToken<Message>() {}.type).apply {
                                receiver = mCoreInfo.account
                            }
                            messages.add(message)
                        }
                    }
                    // The outer loop ends on a null body, an empty batch or a discarded batch.
                    if (messages.isEmpty()) break

                    messages.forEach {
                        it.topicId?.let { getTopicById(it) }
                        it.username = mCoreInfo.account
                        // Stored as sent, like a pushed message, so the send receiver skips it.
                        it.sendState = 1
                    }
                    DbCore.daoMessage.insert(*messages.toTypedArray())
                    // Clearing here keeps the next pass from inserting the same rows again.
                    messages.clear()

                } while (true)
            } catch (e: Exception) {
                // errors while syncing are ignored
            } finally {
                messages.clear()
            }
            // This is true even when syncing stopped early, since the inner catch swallows those
            // errors.
            return true
        } catch (e: Exception) {
            Timber.e(e)
            // Failures while building the service or registering end up here.
            return null
        }
    }
