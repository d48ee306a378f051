/*
 * Downloads one URL into the file tracked by a FileJournal and resumes from the bytes already in
 * its temp file. download runs on the IO dispatcher and lets the journal check the disk. It then
 * enqueues an OkHttp call with Range and If-Range headers and suspends on a callback built from
 * the continuation. cancel and pause share a lock with download's setup and cleanup.
 */
package core.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Request

class FileDownloader(private val mUrl: String, val mJournal: FileJournal) {

    //是否取消下载
    @Volatile
    var isCancel = false
        private set

    //是否正在下载
    @Volatile
    private var isDownloading = false

    @Volatile
    private var mCall: Call? = null

    private var mNotifyJob: Job? = null

    private val mMutex = Object()

    /**
     * 真正下载
     */
    private fun downloadInner(callback: SuspendCallback) {
        val builder = Request.Builder().get().url(mUrl).removeHeader("Pragma")
            .cacheControl(CacheControl.FORCE_NETWORK)
            //使用gzip解压
            .addHeader("Accept-Encoding", "gzip")
        // soFar was just refreshed from the temp file by isSuccess in download. At 0 this asks for
        // bytes=0-, the whole resource, and at 400 it asks for bytes=400-.
        if (mJournal.soFar >= 0) {
            builder.addHeader("RANGE", "bytes=${mJournal.soFar}-")
        }
        // The journal stores a missing Last-Modified as an empty line, so empty strings are
        // skipped. With If-Range the server sends the range only for an unchanged resource;
        // otherwise it sends a full 200, which makes the journal restart.
        mJournal.lastModified?.takeIf { it.isNotEmpty() }?.let {
            builder.addHeader("If-Range", it)
        }
        val request = builder.build()
        mCall = DownLoadManager.mOkHttpClient.newCall(request)
        mCall?.enqueue(callback)
    }

    /**
     * 下载文件，支持断点续传
     */
    suspend fun download(): File? = withContext(Dispatchers.IO) {
        try {
            // isSuccess moves a complete temp file into place and sets soFar from the disk, so it
            // must run before downloadInner reads soFar.
            if (mJournal.isSuccess()) {
                mJournal.tryEmit()
                //已经下载过了
            } else {
                suspendCancellableCoroutine { continuation ->
                    synchronized(mMutex) {
                        isCancel = false
                        isDownloading = true
                        downloadInner(SuspendCallback(continuation))
                    }
                }
                mJournal.success()
            }
        } catch (e: Exception) {
            // A failed or aborted transfer is only logged, so the result depends on whatever file
            // exists on disk.
            e.printStackTrace()
        } finally {
            mJournal.close()
        }
        synchronized(mMutex) {
            mCall = null
            // A cancel made during the transfer deletes the temp and final files here, so
            // getDownloadFile returns null.
            if (isCancel) {
                mJournal.reset()
            }
            isDownloading = false
        }
        return@withContext getDownloadFile()
    }

    fun cancel() {
        synchronized(mMutex) {
            isCancel = true
            // While a transfer runs, only the call is stopped and the reset is left to download's
            // cleanup. Otherwise the files are removed at once.
            if (isDownloading) {
                pause()
            } else {
                mJournal.reset()
            }
        }
    }

    /**
     * This stops the call but keeps the temp file and the journal, so the next download sends a
     * Range header from the saved byte count.
     */
    fun pause() {
        synchronized(mMutex) {
            mCall?.cancel()
            mCall = null
            isDownloading = false
        }
    }

    fun progress(): SharedFlow<Int> {
        return mJournal.progressFlow
    }

    fun getDownloadFile(): File? {
        val file = mJournal.file
        return if (!file.exists()) null else file
    }

    /**
     * 进度通知显示
     */
    fun progressNotify(coroutineScope: CoroutineScope, context: Context, title: String, message: String) {
        mNotifyJob = coroutineScope.launch(Dispatchers.Main) {
            mJournal.progressFlow.collectLatest { notifyProgress(context, title, message, it) }
        }
    }

    /**
     * 取消进度通知
     */
    fun cancelNotify(context: Context) {
        mNotifyJob?.cancel()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(10)
    }

    private fun notifyProgress(context: Context, title: String, message: String, progress: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel("DownLoadManager") == null) {
                manager.createNotificationChannel(
                    NotificationChannel("DownLoadManager", "下载通知", NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }
        if (progress >= 100) {
            manager.cancel(10)
            return
        }
        val notification = NotificationCompat.Builder(context, "DownLoadManager").setAutoCancel(true)
            .setContentTitle(title).setContentText(message).setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher).setProgress(100, progress, false)
            .build()
        if (notification != null) {
            manager.notify(10, notification)
        }
    }
}
