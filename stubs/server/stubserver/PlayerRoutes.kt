// Stand-in for the video platform's live-URL API, the snapshot upload and the picture upload that the player page names.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/** What the player asked for and sent: live-URL requests (form fields) and uploaded snapshots. */
class PlayerRoutes {
    val liveRequests = CopyOnWriteArrayList<Map<String, String>>()
    /** Query (keyDefence, channelNo) and the bytes of each uploaded snapshot. */
    val snapshots = CopyOnWriteArrayList<Pair<Map<String, String>, ByteArray>>()
    /** Pictures uploaded to the page's upload address (the doodles), by path "<folder>/<n>_<file name>". */
    val pictures = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()

    fun liveUrl(form: Map<String, String>): String {
        liveRequests += form
        val device = form["deviceId"].orEmpty()
        val channel = form["channelId"].orEmpty()
        val live = mapOf(
            "live_url" to "rtsp://127.0.0.1/live/$device/$channel/${form["streamType"]}",
            "device_id" to device, "channel_id" to channel, "result" to mapOf("code" to "0", "msg" to "ok")
        )
        return Gson().toJson(mapOf("failNum" to 0, "live_urls" to listOf(live), "p2p_connections" to emptyList<Any>()))
    }

    /** (file name, bytes) of the file parts of a multipart body. */
    private fun files(contentType: String, body: ByteArray): List<Pair<String, ByteArray>> {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        return text.split(boundary).filter { "filename=" in it }.map { part ->
            val name = Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1) ?: "file"
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    /** Keeps the file parts of a multipart body. */
    fun upload(query: Map<String, String>, contentType: String, body: ByteArray): String {
        files(contentType, body).forEach { snapshots += query to it.second }
        return Gson().toJson(mapOf("success" to true, "code" to 200, "obj" to snapshots.size))
    }

    /** Stores the pictures under query's folder; answers where each is served back (contextPath + src). */
    fun uploadPicture(query: Map<String, String>, contentType: String, body: ByteArray, contextPath: String): String {
        val obj = files(contentType, body).map { (name, bytes) ->
            val src = "${query["folder"].orEmpty()}/${pictures.size}_$name"
            pictures[src] = bytes
            mapOf("src" to src, "contextPath" to contextPath, "fileName" to name)
        }
        return Gson().toJson(mapOf("success" to true, "code" to 200, "obj" to obj))
    }
}

private fun params(text: String?) = text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

private fun HttpExchange.answer(json: String) {
    val bytes = json.toByteArray()
    responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

/** Serves POST `/video/liveUrl` (form deviceId, channelId, streamType), POST `/video/snapshot`, and
 *  POST `/upload` (query folder) whose pictures GET `/upload/<src>` serves back. */
fun HttpServer.addPlayerRoutes(): PlayerRoutes {
    val routes = PlayerRoutes()
    createContext("/video/liveUrl") { ex -> ex.answer(routes.liveUrl(params(String(ex.requestBody.readBytes())))) }
    createContext("/video/snapshot") { ex ->
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        ex.answer(routes.upload(params(ex.requestURI.rawQuery), type, ex.requestBody.readBytes()))
    }
    createContext("/upload") { ex ->
        if (ex.requestMethod == "POST") {
            val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val base = "http://${ex.requestHeaders.getFirst("Host")}/upload/"
            ex.answer(routes.uploadPicture(params(ex.requestURI.rawQuery), type, ex.requestBody.readBytes(), base))
        } else {
            val bytes = routes.pictures[ex.requestURI.path.removePrefix("/upload/")]
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            ex.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
    }
    return routes
}
