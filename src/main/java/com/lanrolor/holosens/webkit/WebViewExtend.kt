/*
 * Extension helpers set up a WebView for JavaScript, DOM storage and file access, send downloads
 * to an external viewer, and attach chrome and page clients that every WebView shares through lazy
 * properties. The suspend loaders store a continuation on the page client as pageListener, then
 * load or reload on the main thread and wait up to 30 seconds, returning false on timeout or
 * error. recycle detaches and blanks a WebView, then either destroys it or leaves it for reuse.
 * tryCatchRun runs work in the activity's lifecycle scope and logs any exception it throws.
 */
package com.lanrolor.holosens.webkit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.CoroutineContext
import timber.log.Timber

fun WebView.setting(activity: AppCompatActivity?) {
    isScrollContainer = false
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    settings.allowUniversalAccessFromFileURLs = false
    settings.javaScriptEnabled = true
    settings.textZoom = 100
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.mediaPlaybackRequiresUserGesture = false
    settings.builtInZoomControls = false
    settings.displayZoomControls = false
    settings.blockNetworkImage = false
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        WebView.setWebContentsDebuggingEnabled(false)
    }

    settings.allowFileAccess = true
    settings.allowContentAccess = true
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.domStorageEnabled = true
    settings.setSupportZoom(false)
    settings.builtInZoomControls = false
    settings.databaseEnabled = true
    isFocusable = true
    isFocusableInTouchMode = true
    // The chrome client is one shared instance, so each call replaces its activity with the latest
    // one passed, which may be null.
    mInnerWebChromeClient.mActivity = activity
    webChromeClient = mInnerWebChromeClient
    webViewClient = mInnerWebViewClient
    settings.userAgentString = settings.userAgentString+";Android="

    //浏览器下载
    setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that branch.
        if (context is Activity) {
            context.startActivity(intent)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
    Timber.i("userAgentString=> ${settings.userAgentString}")
}

fun WebView.getTitle(): String? {
    // Reads the shared chrome client, so when several WebViews exist the title is not tied to this
    // receiver.
    return mInnerWebChromeClient.title
}


suspend fun WebView.blockLoadUrl(url: String): Boolean {
    return withContext(Dispatchers.Main) {
        try {
            withTimeout(30_000L) {
                suspendCancellableCoroutine { cont ->
                    mInnerWebViewClient.pageListener = cont
                    loadUrl(url)
                }
            }
        } catch (e: Exception) {
            // When the 30-second limit passes, the timeout arrives here as
            // TimeoutCancellationException and the call returns false.
            e.printStackTrace()
            false
        }
    }
}

suspend fun WebView.blockReload(): Boolean {
    return withContext(Dispatchers.Main) {
        try {
            withTimeout(30_000L) {
                suspendCancellableCoroutine { cont ->
                    mInnerWebViewClient.pageListener = cont
                    reload()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}


/**
 * 在 Activity 的生命周期作用域中执行 block，并记录抛出的异常
 */
fun <T> AppCompatActivity.tryCatchRun(
    context: CoroutineContext = Dispatchers.Main,
    block: suspend (AppCompatActivity) -> T
) {
    // Runs on lifecycleScope, so the block is cancelled when the activity is destroyed.
    this.lifecycleScope.launch(context) {
        try {
            block(this@tryCatchRun)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}

fun WebView.recycle(destroy: Boolean) {
    val parent = parent
    if (parent is ViewGroup) {
        parent.removeView(this)
    }
    Timber.e("recycle=> removeAllViews true")
    stopLoading()
    // Loading about:blank after stopLoading drops the current page before the history is cleared,
    // so a pooled WebView keeps no old content.
    loadUrl("about:blank")
    clearHistory()
    removeAllViews()
    if (destroy) {
        destroy()
        Timber.i("destroy")
    } else {
        Timber.i("put into pool")
    }
}
// 所有 WebView 共用同一个实例
internal val WebView.mInnerWebChromeClient by lazy {
    CustomerChromeClient()
}
// 所有 WebView 共用同一个实例
internal val WebView.mInnerWebViewClient by lazy {
    CustomerClient()
}
