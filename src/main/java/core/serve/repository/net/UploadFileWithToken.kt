/*
 * Uploads local files to the IM server, first building the Retrofit client on demand and
 * registering for a token when none is stored. One mutex guards both setup steps, and each step
 * re-checks its condition once inside the lock. Each file that exists is compressed to a temporary
 * copy in the same folder, sent as multipart, and only the first UploadFile in the reply is kept.
 * Missing files and uploads with no result are dropped, and any exception makes the whole call
 * return null.
 */
package core.serve.repository.net

import core.common.network.ResultCallAdapterFactory
import core.common.network.RetrofitFactory
import core.serve.checkOauth
import core.serve.vo.UploadFile

import java.io.File

import kotlinx.coroutines.sync.withLock

import okhttp3.HttpUrl.Companion.toHttpUrl

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import top.zibin.luban.SelfEngine

suspend fun MessageImpl.uploadFileWithToken(filePaths: List<String>): List<UploadFile>? {
    return try {
        // An empty imUrl returns null before any client is built or any request is sent.
        if (mCoreInfo.imUrl.isEmpty())
            null
        else {
            // This check runs without the lock as a fast path, and it is repeated inside the lock
            // so that two callers do not both rebuild the client.
            if (null == mMessageServe || mWsBaseUrl != mCoreInfo.imUrl)
                mMutex.withLock {
                    MessageServe::class.java.run {
                        // When imUrl has changed, the old client is discarded so that the new one
                        // uses the new base URL.
                        if (mWsBaseUrl != mCoreInfo.imUrl) {
                            mMessageServe = null
                            mWsBaseUrl = mCoreInfo.imUrl
                        }

                        if (mWsBaseUrl.isNotEmpty() && null == mMessageServe)
                            mMessageServe =
                                Retrofit.Builder().baseUrl(mWsBaseUrl.toHttpUrl())
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .addCallAdapterFactory(ResultCallAdapterFactory())
                                    .client(
                                        RetrofitFactory.createOkHttpClient(false).apply {
                                            addInterceptor(MessageHttpHeaderInterceptor(mCoreInfo))
                                        }.build()).build().create(this).also { Timber.i("getMessageServe create $it") }

                    }
                }

            if (mCoreInfo.token.isEmpty()) {
                mMutex.withLock {
                    MessageServe::class.java.run {
                        // This is checked again under the lock, so only the first waiting caller
                        // registers and later callers find the stored token.
                        if (mCoreInfo.token.isEmpty()) {
                            Timber.i("tryRegister ${mCoreInfo.appKey}, ${mCoreInfo.account},${mCoreInfo.deviceUuid},${mCoreInfo.face} ")
                            mMessageServe?.run {
                                this.register(
                                    mCoreInfo.appKey, mCoreInfo.account, mCoreInfo.deviceUuid, mCoreInfo.face

                                )?.checkOauth(mCoreServe)
                            }?.run {

                                // After a failed register the token stays empty, so the next call
                                // tries again, and the upload below still goes ahead.
                                if (success) obj else null

                            }?.run {
                                mCoreInfo.putToken(this)

                            }
                        }
                    }
                }
            }

            (mMessageServe ?: return null).run {
                // The results keep the order of the paths, minus nulls. For example, three paths
                // where the second file is missing give two entries.
                filePaths.map { filePath ->
                    Timber.e("uploadFile =>$filePath ${File(filePath).exists()}")
                    File(filePath).run {
                        if (exists()) File(filePath) else null
                    }?.run {
                        SelfEngine(
                            absolutePath,
                            File(
                                parent,
                                "temp_${this.name}"
                            )
                        ).compress(90)
                            .let { compressed ->
                                try {
                                    filesToMultipartBodyParts(compressed)
                                        .run {
                                            // A null obj makes this file's entry null, so it is
                                            // filtered out.
                                            uploadFile(this).checkOauth(mCoreServe).obj?.run { this[0] }
                                        }
                                } finally {
                                    // the compressed temp copy is removed after every upload attempt
                                    compressed.delete()
                                }
                            }
                    }

                }.filterNotNull()
            }

        }
    } catch (ex: Exception) {
        // An exception from any one file discards the results for all files.
        Timber.e(ex)
        null
    }
}
