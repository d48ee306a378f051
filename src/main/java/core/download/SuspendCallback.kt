package core.download

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes the download when the call ends. ProgressInterceptor has already drained the body into
 * the temp file, so closing the response only closes the files.
 */
class SuspendCallback(private val continuation: CancellableContinuation<Unit>) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        if (continuation.isActive) continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
        if (continuation.isActive) continuation.resume(Unit)
    }
}
