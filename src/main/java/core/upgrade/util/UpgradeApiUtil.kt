/*
 * Downloads the upgrade project list from a fixed url and returns it, or null on any failure.
 * loadApi enqueues an OkHttp call and suspends until a callback resumes it. A transport error or a
 * parse error resumes with an exception, which the surrounding catch logs and turns into null.
 */
package core.upgrade.util

import com.google.gson.reflect.TypeToken

import core.common.JSON
import core.common.network.Result as ApiResult
import core.common.network.RetrofitFactory

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request

import timber.log.Timber

class UpgradeApiUtil(private val url: String) {

    suspend fun loadApi(): MutableList<Project>? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(url)
            val client = RetrofitFactory.createOkHttpClient(false, 1).build()
            // Bridges OkHttp's asynchronous callbacks into the coroutine; the isActive checks keep
            // a cancelled continuation from being resumed.
            suspendCancellableCoroutine<MutableList<Project>?> { cont ->
                val call = client.newCall(request.build())
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        if (cont.isActive) cont.resumeWith(Result.failure(e))
                    }

                    override fun onResponse(call: Call, response: okhttp3.Response) {
                        // Yields null when there is no body or the parsed response has no obj;
                        // non-2xx bodies are parsed the same way, and one that is not JSON resumes
                        // with its parse error.
                        val projects = runCatching { response.body?.string()?.let { data ->
                            JSON.fromJson<ApiResult<MutableList<Project>?>?>(data,
                                    object : TypeToken<ApiResult<MutableList<Project>?>>() {}.type)?.obj
                        } }
                        if (cont.isActive) cont.resumeWith(projects)
                    }
                })
            }
        } catch (e: Exception) {
            // Catches failures rethrown from resumeWith as well as request-building errors, such
            // as an IllegalArgumentException from a malformed url.
            Timber.e(e)
            null
        }
    }
}
