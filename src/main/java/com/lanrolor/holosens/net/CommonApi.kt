/*
 * Compresses images and uploads them as multipart form posts, and builds the Retrofit service.
 * Each upload function compresses on the IO dispatcher, passes the result to postFileAndRedirect
 * and deletes it afterwards. postFileAndRedirect adds query parameters, posts the files, re-posts
 * them on redirects and returns the reply body or null. One lazily built OkHttpClient serves both
 * these uploads and Retrofit.
 */
package com.lanrolor.holosens.net

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

import top.zibin.luban.SelfEngine

class CommonApi {
    companion object {
        /**
         * Built on first use and shared. It keeps at most 2 idle connections for 1 minute and logs
         * every request and response body through Timber at error level.
         */
        private val okHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectionPool(ConnectionPool(2, 1, TimeUnit.MINUTES))
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(
                    HttpLoggingInterceptor { message -> Timber.e(message) }
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                )
                .build()
        }
        val API_SERVICE: ApiService by lazy {
            Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("http://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

        suspend fun compressAndUpload(
            uploadUrl: String,
            folder: String?,
            src: File
        ): String? = withContext(Dispatchers.IO) {
            val outPut = File(src.parent, "temp_${src.name}")
            // compress(90) returns the file to upload. That file is deleted in finally even if the
            // upload throws, while the source file is kept.
            val compress = SelfEngine(src.absolutePath, outPut).compress(90)
            try {
                // Device and channel are null here, so only the folder query parameter can be
                // added.
                postFileAndRedirect(
                    deviceId = null,
                    channelId = null,
                    url = uploadUrl.toHttpUrl(),
                    folder,
                    compress
                )
            } catch (e: Exception) {
                // Any failure, including an invalid uploadUrl that toHttpUrl rejects inside the
                // try, is logged and turned into a null result.
                Timber.e(e)
                null
            } finally {
                compress.delete()
            }
        }

        /**
         * 压缩上传截屏截图
         */
        suspend fun screenCompressAndUpload(
            deviceId: String?,
            channelId: String?,
            uploadUrl: String,
            src: File
        ): String? = withContext(Dispatchers.IO) {
            val outPut = File(src.parent, "temp_${src.name}")
            val compress = SelfEngine(src.absolutePath, outPut).compress(90)
            try {
                // Folder is null, so the device and channel become the keyDefence and channelNo
                // query parameters.
                postFileAndRedirect(
                    deviceId,
                    channelId,
                    url = uploadUrl.toHttpUrl(),
                    folder = null,
                    compress
                )
            } catch (e: Exception) {
                Timber.e(e)
                null
            } finally {
                compress.delete()
            }
        }

        /**
         * Returns the response body as text on a 2xx reply and the result of re-posting on a
         * redirect. It returns null on any other reply or on any exception.
         */
        private fun postFileAndRedirect(
            deviceId: String?,
            channelId: String?,
            url: HttpUrl,
            folder: String?,
            vararg files: File
        ): String? {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                // only files actually added advance the part index
                var index = 0
                files.forEach { file ->
                    if (file.isFile && file.exists()) {
                        // Parts are named imgFile0, imgFile1 and so on. For example, if the first
                        // of two files is missing, only imgFile0 is added, holding the second
                        // file.
                        addFormDataPart(
                            "imgFile$index", file.name,
                            file.asRequestBody("image/jpg".toMediaType())
                        )
                        index++
                    }
                }
            }
            val requestUrl = url.newBuilder().apply {
                // Blank or null values are skipped, so folder = "  " adds no folder parameter.
                if (!folder.isNullOrBlank()) {
                    addQueryParameter("folder", folder)
                }
                if (!deviceId.isNullOrBlank()) {
                    addQueryParameter("keyDefence", deviceId)
                }
                if (!channelId.isNullOrBlank()) {
                    addQueryParameter("channelNo", channelId)
                }
            }.build()
            val request =
                Request.Builder().removeHeader("User-Agent").url(requestUrl)
                    .post(builder.build())
            try {
                val response = okHttpClient.newCall(request.build()).execute()
                // A redirect re-posts the same files to the Location target. A missing or relative
                // Location does not parse as an absolute URL, so it yields null. The response is
                // closed whatever it answers, so its connection goes back to the pool.
                return response.use { if (response.isRedirect) {
                    //获得重定向后的地址
                    val redirectUrl = response.header("Location")?.toHttpUrlOrNull()
                    if (redirectUrl != null) {
                        // The same File objects are posted again, so they must still exist when
                        // the redirect is followed.
                        postFileAndRedirect(deviceId, channelId, redirectUrl, folder, *files)
                    } else {
                        null
                    }
                } else if (response.isSuccessful) {
                    response.body?.string()
                } else {
                    null
                } }
            } catch (e: Exception) {
                // Network or I/O errors from execute end here and fall through to the null return.
                e.printStackTrace()
            }
            return null
        }
    }

}
