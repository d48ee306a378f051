/*
 * Keeps one FileDownloader per normalized URL in a concurrent map, so repeated calls for the same
 * address share one downloader and journal. Every entry point gets its downloader through
 * downloader(), which reads the lateinit context, so init must run first. Background downloads run
 * on an IO scope whose SupervisorJob keeps one failed download from cancelling the rest.
 */
package core.download

import android.content.Context
import core.common.md5
import core.common.network.RetrofitFactory
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * 下载管理：每个url一个FileDownloader，文件存放在 <externalCacheDir>/download/<url的md5>_<文件名>
 */
object DownLoadManager {

    private lateinit var mContext: Context

    private val mDownloaders = ConcurrentHashMap<String, FileDownloader>()

    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // ProgressInterceptor writes each body into its journal's temp file.
    val mOkHttpClient: OkHttpClient by lazy {
        RetrofitFactory.createOkHttpClient(false, 5).addInterceptor(ProgressInterceptor()).build()
    }

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    private fun downloader(url: String): FileDownloader {
        val httpUrl = url.toHttpUrl()
        // Keys use the parsed URL's string form, so spellings that parse to the same HttpUrl share
        // an entry. toHttpUrl throws IllegalArgumentException for an invalid URL.
        return mDownloaders.getOrPut(httpUrl.toString()) {
            val dir = File(mContext.externalCacheDir ?: mContext.cacheDir, "download").apply { mkdirs() }
            FileDownloader(url, FileJournal(File(dir, "${httpUrl.toString().md5()}_${httpUrl.pathSegments.last()}")))
        }
    }

    fun getFileJournal(url: HttpUrl): FileJournal = downloader(url.toString()).mJournal

    fun progress(url: String): Flow<Int> = downloader(url).progress()

    suspend fun downloadBlock(url: String): File? = downloader(url).download()

    /**
     * 后台下载，进度显示在通知栏
     */
    fun downloadAndNotify(url: String, title: String, message: String) {
        val downloader = downloader(url)
        mScope.launch {
            downloader.progressNotify(this, mContext, title, message)
            downloader.download()
            downloader.cancelNotify(mContext)
        }
    }

    fun pause(url: String) {
        // This is a plain lookup, so pausing an unknown URL creates nothing, whereas cancel
        // creates a downloader first.
        mDownloaders[url.toHttpUrl().toString()]?.pause()
    }

    fun cancel(url: String) {
        downloader(url).cancel()
    }
}
