/*
 * Reads and writes an integer version kept on the first line of a file. Changes reach disk only
 * when close is called.
 */
package com.lanrolor.holosens.webkit

import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class VersionFile(path: String) : File(path), Closeable {
    /**
     * -1 means no version is set, and flush then writes nothing.
     */
    var version = -1
        private set

    init {
        if (exists()) {
            FileReader(this).use {
                var line = 0
                it.forEachLine { str ->
                    when (line) {
                        0 -> {
                            // Only the first line is read. If that line is not numeric, the
                            // constructor throws NumberFormatException.
                            version = str.toInt()
                        }
                    }
                    line += 1
                }
            }
        }
    }

    fun putVersion(ver: Int) {
        version = ver
    }

    private fun flush() {
        if (version == -1) return
        parentFile?.run {
            if (!exists()) {
                // If the folder cannot be created, the version is silently not saved.
                if (!mkdirs()) return
            }
            FileWriter(this@VersionFile, false).use {
                it.append("$version\n")
                it.flush()
            }
        }
    }

    override fun close() {
        flush()
    }
}
