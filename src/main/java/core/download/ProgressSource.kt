package core.download

import okio.Buffer
import okio.Source
import okio.Timeout
import okio.appendingSink
import okio.sink

class ProgressSource(
    private val delegate: Source, private val journal: FileJournal
) : Source {
    /**
     * Lazy, so the choice is made on the first read, after init(). Append only for a partial
     * resume. Otherwise start from an empty file.
     */
    private val mSink by lazy {
        if (journal.total > 0 && journal.soFar > 0 && journal.soFar < journal.total) {
            journal.mTempFile.appendingSink()
        } else {
            journal.mTempFile.delete()
            journal.mTempFile.sink()
        }
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = delegate.read(sink, byteCount)
        if (read > 0) {
            // Each chunk (the last read bytes of sink, copied so the caller still gets them) is
            // flushed to disk before it is counted, so soFar never exceeds the bytes on disk.
            mSink.write(Buffer().also { sink.copyTo(it, sink.size - read, read) }, read)
            mSink.flush()
            journal.addSoFar(read)
            journal.flush()
        } else if (read == -1L && journal.total < 0) {
            // The body has ended, so an unknown length is now the byte count.
            journal.end()
        }
        return read
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    override fun close() {
        delegate.close()
        mSink.close()
        journal.close()
    }
}
