/*
 * Timber tree that appends messages tagged "file" (in any case) to one text file per day in the
 * external cache directory. log writes each line into a shared okio Buffer under the class lock
 * and, unless a commit is pending, queues commitRunnable on a single-thread executor. The runnable
 * takes the buffer under the same lock, appends it to the file and clears isCommitting.
 * Construction also queues deletion of files in that directory older than one day.
 */
package core.common.util

import android.content.Context
import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.internal.threadFactory
import okio.Buffer
import okio.appendingSink
import timber.log.Timber

/***
 * context.externalCacheDir
 *
 */
class FileLogTree(context: Context) : Timber.Tree() {
    /*线程池*/
    private val executor: Executor

    /*是否正在提交*/
    private val isCommitting: AtomicBoolean

    /*temp log*/
    private var bufferTemp: Buffer? = null

    /*日志文件目录*/
    private val mCacheDiskFileRoot: File? = context.externalCacheDir

    init {
        isCommitting = AtomicBoolean(false)
        // At most one worker thread, kept idle up to 60 seconds; the unbounded queue makes cleanup
        // and commits run one at a time in submission order.
        executor = ThreadPoolExecutor(
            0, 1, 60L, TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            threadFactory("OkHttp DiskLruCache", true)
        )
        /*启动时删除已过期的日志*/
        executor.execute {
            mCacheDiskFileRoot?.listFiles(object : FileFilter {
                private val maxTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) /*获得1天前的时间*/
                override fun accept(pathname: File): Boolean {
                    // Only plain files count, and one modified exactly at the cutoff is deleted
                    // too.
                    return pathname.isFile && pathname.lastModified() <= maxTime
                }
            })
                ?.forEach {
                    it.delete()
                }
        }
    }

    private fun getSingleTempBuffer(): Buffer {
        if (bufferTemp == null) {
            synchronized(FileLogTree::class.java) {
                if (bufferTemp == null) {
                    bufferTemp = Buffer()
                }
            }
        }
        return bufferTemp!!
    }

    private val commitRunnable: Runnable = Runnable {
        // With no usable directory the buffer stays in place, so its lines wait for a later
        // commit, while isCommitting is still reset below.
        if (mCacheDiskFileRoot == null || !mCacheDiskFileRoot.exists() && !mCacheDiskFileRoot.mkdirs()) {
            /*创建缓存目录失败*/
        } else {
            var buffer: Buffer? = null
            synchronized(FileLogTree::class.java) {
                buffer = bufferTemp
                bufferTemp = null
            }
            // A one-byte buffer, such as the newline of a single empty message, is dropped without
            // being written.
            if (buffer != null && buffer!!.size > 1L) {
                val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd", Locale.CHINA)
                val currentTimeMillis = System.currentTimeMillis()
                // The name comes from the commit time, so lines logged just before midnight can
                // land in the next day's file.
                val logFile = File(mCacheDiskFileRoot, simpleDateFormat.format(currentTimeMillis) + ".txt")
                try {
                    logFile.appendingSink().use {
                        it.write(buffer!!, buffer!!.size)
                        it.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        isCommitting.set(false)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if ("file".equals(tag, true)) {
            // Written under the lock that the commit swaps the buffer under, so a line never goes
            // into a buffer that is being written out.
            synchronized(FileLogTree::class.java) {
                getSingleTempBuffer().writeUtf8(message).writeUtf8("\n").flush()
            }
            /*buffer不为空并且不在提交文件中,则执行提交*/
            if (bufferTemp != null && isCommitting.compareAndSet(false, true)) {
                executor.execute(commitRunnable)
            }
        }
    }
}
