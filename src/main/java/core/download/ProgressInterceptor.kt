package core.download

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okio.buffer

class ProgressInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // An error page is handed back untouched, so it never reaches the temp file.
        if (!response.isSuccessful) return response
        val body = response.body!!
        val contentLength = body.contentLength()
        val contentType = body.contentType()?.toString()
        // The journal is looked up by URL, and init() runs before any body byte is read, because
        // it may delete the partial files.
        val fileJournal = DownLoadManager.getFileJournal(response.request.url)
        fileJournal.init(
            response.code,
            contentLength,
            response.header("ETag"),
            response.header("Last-Modified")
        )
        val source = ProgressSource(body.source(), fileJournal).buffer()
        val builder = response.newBuilder()
            .body(
                RealResponseBody(
                    contentType, contentLength,
                    source
                )
            )
        // This pulls up to contentLength bytes (all of them when the length is unknown) through
        // ProgressSource before returning, so the temp file is filled here.
        source.request(if (contentLength < 0) Long.MAX_VALUE else contentLength)
        return builder.build()
    }
}
