// Stand-in for the app's servers (organization, IM over HTTP and WebSocket): one loopback program
// doing their work as notes/serve.md §4 describes; routes of other servers are added in routes().
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class StubServer(httpPort: Int = 0, wsPort: Int = 0, private val dataFile: File = File("stubs/server/organization.json")) {

    class Member(val id: Long, val username: String) {
        var removed = 0
        var creator = 0
        var onNotify = 1
        var fixTop = 0
        var reserved = 0
    }

    class Topic(val topicId: Long, val type: Int, var name: String, var manager: String, val companyId: Long) {
        val members = LinkedHashMap<String, Member>()
        fun active(username: String) = members[username]?.takeIf { it.removed == 0 }
    }

    class Msg(val msgId: String, val topicId: Long, val sender: String, val content: String, val contentType: Int,
              val time: Date, val sort: Long, val companyId: Long)

    /** One request: its parameters (query and form), headers, body and the calling user. */
    inner class Call(val exchange: HttpExchange, val params: Map<String, String>, val body: ByteArray) {
        val user: String
            get() = tokens[exchange.requestHeaders.getFirst("token")]
                ?: exchange.requestHeaders.getFirst("username")?.takeIf { it.isNotEmpty() } ?: params["username"].orEmpty()
        operator fun get(name: String) = params[name].orEmpty()
    }

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", httpPort), 0)
    private val started = CountDownLatch(1)
    private val ws = object : WebSocketServer(InetSocketAddress("127.0.0.1", wsPort)) {
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            synchronized(this@StubServer) { sockets.remove(conn) }
        }
        override fun onError(conn: WebSocket?, ex: Exception) {}
        override fun onMessage(conn: WebSocket, message: String) = socketPacket(conn, message)
    }

    private var companies = JsonArray()
    private val tokens = HashMap<String, String>()
    private val topics = LinkedHashMap<Long, Topic>()
    private val messages = ArrayList<Msg>()
    private val files = HashMap<String, ByteArray>()
    private val sockets = HashMap<WebSocket, String>()
    private var nextId = 1L
    private var nextSort = 1L

    /** The upgrade server's routes (UpgradeRoutes.kt): version.json lists the files put in upgrade.files. */
    lateinit var upgrade: UpgradeRoutes

    /** The video platform's routes (PlayerRoutes.kt): the live URL and the snapshot upload. */
    lateinit var player: PlayerRoutes

    val baseUrl get() = "http://127.0.0.1:${http.address.port}/"
    val orgUrl get() = baseUrl + "org/"
    val imUrl get() = baseUrl + "im/"
    val wssUrl get() = "ws://127.0.0.1:${ws.port}/"

    fun start(): StubServer {
        reset()
        routes()
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.start()
        ws.isDaemon = true
        ws.isReuseAddr = true
        ws.start()
        started.await(10, TimeUnit.SECONDS)
        return this
    }

    fun stop() {
        http.stop(0)
        ws.stop(1000)
    }

    /** Forgets tokens, topics, messages and files and closes every socket; reloads the address book. */
    @Synchronized
    fun reset() {
        companies = JsonParser.parseString(dataFile.readText()).asJsonArray
        tokens.clear(); topics.clear(); messages.clear(); files.clear()
        sockets.keys.toList().forEach { it.close() }
        sockets.clear()
    }

    // ---------------------------------------------------------------- routes

    /** Every HTTP route, by path under baseUrl. */
    private fun routes() {
        upgrade = http.addUpgradeRoutes(java.nio.file.Files.createTempDirectory("stub-upgrade").toFile())
        player = http.addPlayerRoutes()
        route("org/api/addressBook/userCompanyDepartmentList.json") {
            if (it["token"].isEmpty()) reply(401, "token invalid") else ok(companies)
        }
        route("im/qqs-im/api/user/v20/register.json") {
            val token = "tk-" + UUID.randomUUID()
            tokens[token] = it["username"]
            ok(token)
        }
        route("im/qqs-im/api/topic/v20/createTopic.json") { call ->
            val receivers = gson.fromJson(call["receiver"], Array<String>::class.java).toList()
            ok(topicJson(createTopic(call.user, receivers, call["companyId"].toLongOrNull() ?: 0), call.user))
        }
        route("im/qqs-im/api/topic/v20/getTopic.json") { call ->
            val topic = topics[call["topicId"].toLong()]?.takeIf { call.user in it.members }
            if (topic == null) reply(404, "no topic") else ok(topicJson(topic, call.user))
        }
        route("im/qqs-im/api/topic/v20/getSavedTopics.json") { call ->
            ok(topics.values.filter { it.active(call.user)?.reserved == 1 }.map { topicJson(it, call.user) })
        }
        route("im/qqs-im/api/topic/setGroupName.json") { call ->
            member(call) { topic, _ ->
                topic.name = call["name"]
                system(topic, call.user, "${nickname(call.user)}修改群名为${topic.name}")
                ok(topicJson(topic, call.user))
            }
        }
        route("im/qqs-im/api/topicMessage/v20/getMessages.json") { call ->
            val after = call["lastMsgId"].toLongOrNull() ?: 0
            ok(messages.filter { it.sort > after && topics[it.topicId]?.active(call.user) != null }.take(50)
                .map { gson.toJson(mapOf("ask" to 20, "data" to messageJson(it, call.user))) })
        }
        route("im/qqs-im/api/topicMessage/sendTopicMessage.json") { call ->
            val items = JsonParser.parseString(call["messages"]).asJsonArray.map { it.asJsonObject }
            if (items.any { topics[it["topicId"].asLong]?.active(call.user) == null }) reply(403, "not a member")
            else ok(items.map { m ->
                val msgId = m["msgId"].asString
                if (messages.none { it.msgId == msgId }) {
                    post(call.user, m["topicId"].asLong, m["content"].asString, m["contentType"].asInt, msgId)
                }
                msgId
            })
        }
        route("im/qqs-im/uploadFile/uploadImg.json") { call ->
            ok(multipart(call).map { (name, bytes) ->
                val path = "${nextId++}/$name"
                files[path] = bytes
                mapOf("url" to "${imUrl}files/$path", "name" to name, "size" to bytes.size)
            })
        }
        http.createContext("/im/files/") { ex ->
            val bytes = synchronized(this) { files[ex.requestURI.path.removePrefix("/im/files/")] }
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, if (bytes == null) -1 else bytes.size.toLong())
            ex.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
        route("im/qqs-im/api/topicUser/v20/disposableSettingTopicuser.json") { call ->
            member(call) { topic, me ->
                me.onNotify = call["onNotify"].toInt()
                me.fixTop = call["fixTop"].toInt()
                me.reserved = call["reserved"].toInt()
                ok(topicJson(topic, call.user))
            }
        }
        route("im/qqs-im/api/user/saveNotifyType.json") { ok(true) }
        route("im/qqs-im/api/topicUser/changeManager.json") { call ->
            member(call) { topic, _ ->
                val target = call["changeManager"]
                if (topic.manager != call.user || topic.active(target) == null) reply(403, "not allowed") else {
                    topic.manager = target
                    system(topic, call.user, "${nickname(target)}成为群主")
                    ok(topicJson(topic, call.user))
                }
            }
        }
        route("im/qqs-im/api/topic/v20/quitTopic.json") { call ->
            member(call) { topic, me ->
                me.removed = 1
                system(topic, call.user, "${nickname(call.user)}退出了群聊")
                ok(true)
            }
        }
        route("im/qqs-im/api/topicUser/v20/kickOutTopic.json") { call ->
            member(call) { topic, _ ->
                if (topic.manager != call.user) reply(403, "not the manager") else {
                    val out = call["tickOutUserName"].split(',').mapNotNull { topic.active(it) }
                    out.forEach { it.removed = 1 }
                    system(topic, call.user, out.joinToString("、") { nickname(it.username) } + "被移出群聊")
                    ok(out.map { memberJson(topic, it) })
                }
            }
        }
        route("im/qqs-im/api/topicUser/v20/addTopicUser.json") { call ->
            member(call) { topic, _ ->
                val added = call["newUsers"].split(',').filter { it.isNotEmpty() }.map { u ->
                    topic.members.getOrPut(u) { Member(nextId++, u) }.apply { removed = 0 }
                }
                system(topic, call.user, added.joinToString("、") { nickname(it.username) } + "加入了群聊")
                ok(added.map { memberJson(topic, it) })
            }
        }
        // The page's own upload address (uploadImage, doodle): ?folder=, parts imgFile0..; served back under im/files/
        route("page/upload") { call ->
            ok(multipart(call).map { (name, bytes) ->
                val path = "${call["folder"]}/${nextId++}/$name"
                files[path] = bytes
                mapOf("src" to "${imUrl}files/$path", "contextPath" to imUrl, "fileName" to name)
            })
        }
        route("admin/kick") { kick(it["username"]); ok(true) }
        route("admin/organization") { changeOrganization(); ok(true) }
        route("admin/employee") { changeEmployee(it["username"], it.params["name"], it.params["face"]); ok(true) }
    }

    /** Answers path with the JSON that handler returns; handlers run one at a time. */
    private fun route(path: String, handler: (Call) -> Any) {
        http.createContext("/$path") { ex ->
            val body = ex.requestBody.readBytes()
            val form = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
                String(body) else ""
            val call = Call(ex, params(ex.requestURI.rawQuery) + params(form), body)
            // An IM token that the server no longer knows (forgotten by expireTokens) is refused.
            val token = ex.requestHeaders.getFirst("token").orEmpty()
            val expired = path.startsWith("im/") && !path.endsWith("register.json") && token.isNotEmpty() &&
                synchronized(this) { token !in tokens }
            val bytes = try {
                gson.toJson(if (expired) reply(401, "token expired") else synchronized(this) { handler(call) })
            } catch (e: Exception) {
                gson.toJson(reply(500, e.toString()))
            }.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun params(text: String?) = text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun ok(obj: Any?) = mapOf("code" to 200, "message" to "ok", "success" to true, "obj" to obj, "timeStamp" to System.currentTimeMillis())

    private fun reply(code: Int, message: String) = mapOf("code" to code, "message" to message, "success" to false, "timeStamp" to System.currentTimeMillis())

    private fun member(call: Call, block: (Topic, Member) -> Any): Any {
        val topic = topics[call["topicId"].toLongOrNull()]
        val me = topic?.active(call.user) ?: return reply(403, "not a member")
        return block(topic, me)
    }

    /** (file name, bytes) of every part of a multipart body. */
    private fun multipart(call: Call): List<Pair<String, ByteArray>> {
        val boundary = "--" + call.exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        return String(call.body, Charsets.ISO_8859_1).split(boundary).drop(1).filter { !it.startsWith("--") }.map { part ->
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "file"
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    // ---------------------------------------------------------------- IM data

    private fun employee(username: String) = companies.flatMap { it.asJsonObject["employeeList"].asJsonArray }
        .map { it.asJsonObject }.firstOrNull { it["username"].asString == username }

    private fun nickname(username: String) = employee(username)?.get("name")?.asString ?: username

    private fun memberJson(topic: Topic, m: Member) = mapOf(
        "id" to m.id, "topicId" to topic.topicId, "member" to m.username, "nickname" to nickname(m.username),
        "thumbnail" to employee(m.username)?.get("face")?.asString, "removed" to m.removed, "creator" to m.creator
    )

    private fun topicJson(topic: Topic, username: String): Map<String, Any?> {
        val me = topic.members[username]
        val last = messages.lastOrNull { it.topicId == topic.topicId }
        return mapOf(
            "topicId" to topic.topicId, "name" to topic.name, "type" to topic.type, "manager" to topic.manager,
            "companyId" to topic.companyId, "onNotify" to (me?.onNotify ?: 0), "fixTop" to (me?.fixTop ?: 0),
            "reserved" to (me?.reserved ?: 0), "lastMessage" to last?.content, "lastMessageTime" to last?.time?.time,
            "users" to topic.members.values.map { memberJson(topic, it) }
        )
    }

    /** The message as the client reads it, for receiver. */
    private fun messageJson(m: Msg, receiver: String) = gson.toJson(mapOf(
        "msgId" to m.msgId, "topicId" to m.topicId, "sender" to m.sender, "receiver" to receiver, "content" to m.content,
        "contentType" to m.contentType, "messageTime" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.time),
        "sort" to m.sort, "companyId" to m.companyId, "read" to if (m.sender == receiver) 1 else 0
    ))

    /** Stores a message from sender, numbers it and pushes it (ask 20) to every member online. */
    @Synchronized
    fun post(sender: String, topicId: Long, content: String, contentType: Int = 1, msgId: String = UUID.randomUUID().toString()): Msg {
        val topic = topics.getValue(topicId)
        val companyId = employee(sender)?.get("companyId")?.asLong ?: topic.companyId
        val msg = Msg(msgId, topicId, sender, content, contentType, Date(), nextSort++, companyId)
        messages += msg
        sockets.filter { topic.active(it.value) != null }.forEach { (conn, user) ->
            send(conn, 20, messageJson(msg, user))
        }
        return msg
    }

    /** A topic of creator and receivers (single chat for one receiver, kept if it exists), announced with a system message. */
    @Synchronized
    fun createTopic(creator: String, receivers: List<String>, companyId: Long): Topic {
        val users = (listOf(creator) + receivers).distinct()
        return topics.values.firstOrNull { users.size == 2 && it.type == 1 && it.members.keys == users.toSet() }
            ?: Topic(nextId++, if (users.size == 2) 1 else 2, users.joinToString("、") { nickname(it) }, creator, companyId).also { t ->
                topics[t.topicId] = t
                users.forEach { u -> t.members[u] = Member(nextId++, u).apply { this.creator = if (u == t.manager) 1 else 0 } }
                system(t, creator, "${nickname(creator)}发起了会话")
            }
    }

    private fun system(topic: Topic, actor: String, text: String) = post(actor, topic.topicId, text, 0)

    // ---------------------------------------------------------------- WebSocket

    private fun socketPacket(conn: WebSocket, text: String) {
        val packet = JsonParser.parseString(text).asJsonObject
        val login = packet["data"]?.takeIf { !it.isJsonNull }?.let { JsonParser.parseString(it.asString).asJsonObject }
        synchronized(this) {
            when (packet["ask"].asInt) {
                0 -> sockets[conn] = login?.get("username")?.asString.orEmpty()
                1 -> sockets.remove(conn)
                else -> null
            }
        }
        if (packet["ask"].asInt == 0) send(conn, 0, null)
    }

    private fun send(conn: WebSocket, ask: Int, data: String?) {
        if (conn.isOpen) conn.send(gson.toJson(mapOf("ask" to ask, "code" to 200, "data" to data)))
    }

    private fun pushAll(ask: Int, data: String?) = synchronized(this) { sockets.keys.toList() }.forEach { send(it, ask, data) }

    /** Whether username has a socket logged in. */
    @Synchronized
    fun online(username: String) = username in sockets.values

    @Synchronized
    fun member(topicId: Long, username: String) = topics[topicId]?.members?.get(username)

    @Synchronized
    fun topic(topicId: Long) = topics[topicId]

    /** Sends the kick (ask 1) to username's sockets. */
    /** Forgets every IM token, as when they expire. */
    fun expireTokens() = synchronized(this) { tokens.clear() }

    fun kick(username: String) = synchronized(this) { sockets.filterValues { it == username }.keys.toList() }.forEach { send(it, 1, null) }

    /** Replaces the address book (with json, or the data file read again) and announces it (ask 62). */
    fun changeOrganization(json: String = dataFile.readText()) {
        synchronized(this) { companies = JsonParser.parseString(json).asJsonArray }
        pushAll(62, null)
    }

    /** Changes an employee's name and face and announces it (ask 65). */
    fun changeEmployee(username: String, name: String?, face: String?) {
        synchronized(this) {
            companies.flatMap { it.asJsonObject["employeeList"].asJsonArray }.map { it.asJsonObject }
                .filter { it["username"].asString == username }
                .forEach { e -> name?.let { e.addProperty("name", it) }; face?.let { e.addProperty("face", it) } }
        }
        pushAll(65, gson.toJson(JsonObject().apply {
            addProperty("username", username); addProperty("name", name); addProperty("face", face)
        }))
    }

    companion object {
        /** One server for every test of a run. */
        val shared by lazy { StubServer().start() }

        /** Starts the server; args: HTTP port, WebSocket port (0 or none: any free port). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.toInt() ?: 0).start()
            println("org ${server.orgUrl}\nim ${server.imUrl}\nwss ${server.wssUrl}")
            Thread.currentThread().join()
        }
    }
}
