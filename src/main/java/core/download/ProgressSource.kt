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
            // Each chunk is flushed to disk before it is counted, so soFar never exceeds the bytes
            // on disk.
            mSink.write(sink, read)
            mSink.flush()
            journal.addSoFar(read)
            journal.flush()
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
