// Stand-in for the video platform's live-URL API and the snapshot upload that the player page names.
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

    /** Keeps the file parts of a multipart body. */
    fun upload(query: Map<String, String>, contentType: String, body: ByteArray): String {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        text.split(boundary).filter { "filename=" in it }.forEach { part ->
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            snapshots += query to data.toByteArray(Charsets.ISO_8859_1)
        }
        return Gson().toJson(mapOf("success" to true, "code" to 200, "obj" to snapshots.size))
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

/** Serves POST `/video/liveUrl` (form deviceId, channelId, streamType) and POST `/video/snapshot`. */
fun HttpServer.addPlayerRoutes(): PlayerRoutes {
    val routes = PlayerRoutes()
    createContext("/video/liveUrl") { ex -> ex.answer(routes.liveUrl(params(String(ex.requestBody.readBytes())))) }
    createContext("/video/snapshot") { ex ->
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        ex.answer(routes.upload(params(ex.requestURI.rawQuery), type, ex.requestBody.readBytes()))
    }
    return routes
}
