/*
 * Keeps an integer version in a text file. The constructor reads the first line if the file
 * exists, and otherwise the version stays -1. putVersion changes the value in memory only, and
 * close writes it back, so a change is saved only when the object is closed.
 */
package core.upgrade.util

import java.io.Closeable
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class VersionFile(path: String) : File(path), Closeable {

    var version: Int = -1
        private set

    init {
        if (exists()) {
            FileReader(this).use { reader ->
                reader.readLines().forEachIndexed { index, s ->
                    run {
                        if (index == 0)
                            version = s.toInt()
                    }
                }
            }
        }
    }

    fun putVersion(ver: Int) {
        version = ver
    }

    private fun flush() {
        // With no parent directory, close writes nothing.
        val file = parentFile ?: return
        if (file.exists() || file.mkdirs()) {
            FileWriter(this, false).use { writer ->
                writer.append(version.toString()).append("\n")
                writer.flush()
            }
        }
    }

    // Writes the current version back to the file.
    override fun close() {
        flush()
    }
}
