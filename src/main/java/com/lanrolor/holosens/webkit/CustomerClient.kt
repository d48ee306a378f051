package com.lanrolor.holosens.webkit

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lanrolor.holosens.webkit.resource.ImageResource

import java.io.File
import java.io.FileInputStream

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import timber.log.Timber

class CustomerClient : WebViewClient() {

    /**
     * Cleared right after it is resumed, so each stored continuation is resumed at most once.
     */
    var pageListener: CancellableContinuation<Boolean>? = null

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return url?.let {
            ImageResource.getResource(view, it)
                ?: localWebResourceResponse(it)
                ?: super.shouldInterceptRequest(view, url)
        } ?: super.shouldInterceptRequest(view, url)

    }

    override fun shouldInterceptRequest(
        view: WebView?, request: WebResourceRequest?,
    ): WebResourceResponse? {
        return request?.url?.toString()?.let {
            ImageResource.getResource(view, it)
                ?: localWebResourceResponse(it)
                ?: super.shouldInterceptRequest(view, request)
        } ?: super.shouldInterceptRequest(view, request)
    }

    /**
     * Serves png/jpg/jpeg files referenced by "local://<path>" URLs from the file system.
     */
    private fun localWebResourceResponse(url: String): WebResourceResponse? {
        return (if (url.startsWith("local://")) url else null)?.replace("local://", "")
            ?.let { File(it).takeIf { file -> file.exists() } }?.let {
            if (it.name.endsWith(".png")) {
                WebResourceResponse("image/png", "UTF-8", FileInputStream(it))
            } else if (it.name.endsWith(".jpg")) {
                WebResourceResponse("image/jpg", "UTF-8", FileInputStream(it))
            } else if (it.name.endsWith(".jpeg")) {
                WebResourceResponse("image/jpeg", "UTF-8", FileInputStream(it))
            } else null
        }
    }


    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Timber.i("CustomerClient=> onPageStarted $url")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The isActive check skips a continuation that was cancelled or already completed.
        pageListener?.takeIf { it.isActive }?.apply {
            resume(true)
            pageListener = null
        }
        Timber.i("CustomerClient=> onPageFinished $url")
    }

    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler,
        error: SslError?,
    ) {
        // The default handling cancels the load on any SSL error.
        super.onReceivedSslError(view, handler, error)
    }
}
