/*
 * Keeps the resume state of one download in a sidecar file named after the target with .journal
 * appended, whose three lines hold the ETag, Last-Modified and total size. Bytes arrive in a .tmp
 * file beside the target. soFar counts them in memory and is rebuilt from the temp file's length
 * by success. init decides from each response whether to resume or restart, and every flush
 * rewrites the lines and publishes the percentage.
 */
package core.download

import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class FileJournal(val file: File) : File("${file.absoluteFile}.journal"), Closeable {
    private var lastProgress = 0

    @Volatile
    var soFar = 0L
        private set
    var success = false
        private set
    val mTempFile: File = File("${file.absoluteFile}.tmp")
    private val mProgress = MutableSharedFlow<Int>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val progressFlow: SharedFlow<Int> = mProgress.asSharedFlow()

    //资源整个大小
    var total = 0L
        private set
    var lastModified: String? = null
        private set
    var eTag: String? = null
        private set

    init {
        if (exists()) {
            FileReader(this).use { reader ->
                val list = reader.readLines()
                list.forEachIndexed { index, s ->
                    when (index) {
                        // flush writes an absent value as an empty line, so a header that was
                        // missing reads back as an empty string, not null.
                        0 -> eTag = s
                        1 -> lastModified = s
                        2 -> total = s.toLong()
                    }
                }
            }
        }
    }

    fun init(code: Int, total: Long, eTag: String?, lastModified: String?) {
        // A 200 means the whole body was sent, and a negative total means the size is unknown. In
        // either case the temp and target files are deleted. They are also deleted when a stored
        // or new ETag or Last-Modified is null or the two differ.
        if (code == 200 || total < 0 || !(checkValue(
                this.eTag, eTag
            ) && checkValue(this.lastModified, lastModified))
        ) {
            //要从0开始了
            resetInner()
        }
        //从0开始的话total
        if (soFar == 0L) {
            // On a resumed response the content length covers only the rest of the file. With
            // total 1000 and soFar 400, a length of 600 leaves total at 1000.
            this.total = total
        }
        this.eTag = eTag
        this.lastModified = lastModified
        flush()
    }

    fun addSoFar(l: Long) {
        // Bytes are counted whether the total is known or not (-1).
        soFar += l
    }

    /** Called when a body of unknown length (-1) has ended: its total is the bytes received. */
    fun end() {
        total = soFar
        flush()
    }

    fun flush() {
        FileWriter(this, false).use { writer ->
            writer.append(eTag ?: "").append("\n")
            writer.append(lastModified ?: "").append("\n")
            writer.append("$total").append("\n")
            writer.flush()
        }
        tryEmit()
    }

    fun tryEmit() {
        val progress = when {
            // -1 marks an unknown size (-0.01 * 100). For example, soFar 250 of total 1000 emits 25.
            total < 0 -> -0.01
            total == 0L -> 0.toDouble()
            else -> soFar.toDouble() / total.toDouble()
        }
        (progress * 100).toInt().let {
            // Equal percentages are not sent again, and because lastProgress starts at 0, a first
            // value of 0 is not emitted.
            if (it != lastProgress) {
                lastProgress = it
                mProgress.tryEmit(lastProgress)
            }
        }
    }

    fun isSuccess(): Boolean {
        success()
        return success
    }

    override fun close() {
        flush()
    }

    fun success() {
        if (mTempFile.exists()) {
            if (total > 0 && total == soFar) {
                //判断结束
                mTempFile.renameTo(file)
            } else {
                // An unfinished temp file sets soFar to its length, which is how the count
                // survives a restart of the process.
                soFar = mTempFile.length()
            }
        } else {
            soFar = 0
        }
        success = file.exists()
        if (success) {
            soFar = file.length()
        }
    }

    fun reset() {
        resetInner()
        flush()
    }

    private fun resetInner() {
        if (mTempFile.exists()) {
            mTempFile.delete()
        }
        if (file.exists()) {
            file.delete()
        }
        success = false
        soFar = 0L
        total = 0L
        eTag = null
        lastModified = null
    }


    private fun checkValue(old: String?, s: String?): Boolean {
        return old != null && s != null && old == s
    }
}
