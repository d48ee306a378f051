// Stand-in for the upgrade server: version.json in UpgradeApiUtil's shape and the files it lists, with Range.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Files in [files]: each `*.zip` is listed as the page bundle (`com.lanrolor.holosens.zip`,
 * version [zipVersion]), each `*.apk` as the app (`com.lanrolor.holosens`, version [apkVersion]).
 */
class UpgradeRoutes(val files: File) {
    @Volatile var zipVersion = 0
    @Volatile var apkVersion = 0
    /** pause after each 8 KB of a file body. */
    @Volatile var chunkDelayMs = 0L
    /** the Range header of each file request, "" when none. */
    val ranges = CopyOnWriteArrayList<String>()

    fun versionJson(host: String): String {
        val obj = files.listFiles().orEmpty().sortedBy { it.name }.mapNotNull { f ->
            val (pkg, version) = when (f.extension) {
                "zip" -> "com.lanrolor.holosens.zip" to zipVersion
                "apk" -> "com.lanrolor.holosens" to apkVersion
                else -> return@mapNotNull null
            }
            mapOf(
                "url" to "http://$host/admin/update/files/${f.name}", "packageName" to pkg, "appType" to f.extension,
                "version" to version, "forceUpdate" to false, "versionInfo" to "版本 $version", "suffixName" to f.extension
            )
        }
        return Gson().toJson(mapOf("success" to true, "code" to 0, "obj" to obj))
    }

    fun serveFile(ex: HttpExchange) {
        val file = File(files, ex.requestURI.path.substringAfterLast('/'))
        ranges += ex.requestHeaders.getFirst("Range") ?: ""
        if (!file.isFile) return send(ex, 404, "<html><body>404 Not Found</body></html>".toByteArray())
        val bytes = file.readBytes()
        val eTag = "\"${file.length()}-${file.lastModified()}\""
        val lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC))
        ex.responseHeaders.add("ETag", eTag)
        ex.responseHeaders.add("Last-Modified", lastModified)
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        val ifRange = ex.requestHeaders.getFirst("If-Range")
        val range = Regex("bytes=(\\d+)-(\\d*)").matchEntire(ex.requestHeaders.getFirst("Range") ?: "")
            ?.takeIf { ifRange == null || ifRange == eTag || ifRange == lastModified }
        if (range == null) return send(ex, 200, bytes)
        val start = range.groupValues[1].toInt()
        val end = (range.groupValues[2].toIntOrNull() ?: bytes.size - 1).coerceAtMost(bytes.size - 1)
        if (start > end) {
            ex.responseHeaders.add("Content-Range", "bytes */${bytes.size}")
            return send(ex, 416, ByteArray(0))
        }
        ex.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
        send(ex, 206, bytes.copyOfRange(start, end + 1))
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray) {
        try {
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { out ->
                for (i in body.indices step 8192) {
                    out.write(body, i, minOf(8192, body.size - i))
                    out.flush()
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs)
                }
            }
        } catch (e: IOException) {
            // the client paused or cancelled
        } finally {
            ex.close()
        }
    }
}

/** Serves `/admin/update/version.json` and `/admin/update/files/<name>` from [files]. */
fun HttpServer.addUpgradeRoutes(files: File): UpgradeRoutes {
    val routes = UpgradeRoutes(files)
    createContext("/admin/update/version.json") { ex ->
        val body = routes.versionJson(ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${address.port}").toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
    createContext("/admin/update/files/") { routes.serveFile(it) }
    return routes
}
