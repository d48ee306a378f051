/*
 * Serves WebView image requests from Glide's disk cache. getResource parses the URL, keeps only
 * paths whose extension maps to an image type, fetches the file through Glide using an OBSUrl
 * model, and wraps it in a WebResourceResponse. A null view, an unparsable or non-image URL, a
 * missing file, any exception or a ten-second timeout yields null.
 */
package com.lanrolor.holosens.webkit.resource

import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.io.FileInputStream
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import timber.log.Timber

object ImageResource {

    /**
     * Stores the downloaded bytes unchanged on disk and skips the memory cache, so each hit is
     * read back as a file from disk.
     */
    private val options =
        RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .priority(Priority.IMMEDIATE)
            .skipMemoryCache(true)

    fun getResource(view: WebView?, url: String): WebResourceResponse? {
        if (view == null) {
            return null
        }
        return url.toHttpUrlOrNull()?.let {
            try {
                val mimeType = mimeType(it)
                if ("image/*" == mimeType) {

                    // Blocks the calling thread for up to 10 seconds. OBSUrl makes the cache key
                    // ignore the query string, and a timeout throws and is caught below.
                    val file = Glide.with(view)
                        .asFile()
                        .load(OBSUrl(it))
                        .apply(options)
                        .submit()
                        .get(10, TimeUnit.SECONDS)

                    if (file != null) {
                        WebResourceResponse(
                                mimeType,
                                "UTF-8",
                                FileInputStream(file)
                            )
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                // Catching Exception also covers timeout, interruption and a failed download, and
                // all of them turn into a null response.
                Timber.e(e, "OkHttpLibraryGlideModule")
                null
            }
        }
    }

    private fun mimeType(httpUrl: HttpUrl): String? {
        // The extension runs from the last dot of the encoded path, so /a/b.photo.PNG gives .PNG,
        // which matches no case because the comparison is case-sensitive. /dir.v2/file gives
        // .v2/file, which also maps to null.
        val lastDot = httpUrl.encodedPath.lastIndexOf('.')
        if (lastDot != -1) {
            return when (httpUrl.encodedPath.substring(lastDot)) {
                ".bmp",
                ".gif",
                ".jpg",
                ".png",
                ".jpeg",
                ".webp" -> return "image/*"
                ".html" -> "text/html"
                ".css" -> "text/css"
                ".js" -> "application/x-javascript"
                else -> null
            }
        } else {
            return null
        }
    }

}
