// Stand-in for Luban's Checker (the Luban library is not served by Maven Central): only the
// member that SelfEngine calls.
package top.zibin.luban

import java.io.File

object Checker {

    /** True when the file starts with the JPEG start-of-image marker FF D8 FF. */
    @JvmStatic
    fun isJPG(path: String?): Boolean {
        if (path == null) return false
        val head = ByteArray(3)
        val read = runCatching { File(path).inputStream().use { it.read(head) } }.getOrDefault(-1)
        return read == 3 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() && head[2] == 0xFF.toByte()
    }
}
