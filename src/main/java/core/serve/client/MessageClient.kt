/*
 * Serves chat topics and messages by reading the local database through DbCore and calling the
 * server through CoreServe.mClient. Topic lists are refilled from the server when the local store
 * is empty, then read from the database again. Every function runs on Dispatchers.IO. Results are
 * scoped to CoreServe.account, and some are also scoped to CoreServe.companyId. Server failures
 * are logged with Timber and turned into null.
 */
package core.serve.client

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.DictEmployee
import core.serve.vo.Message
import core.serve.vo.MessageContent
import core.serve.vo.MessageTopic
import core.serve.vo.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object MessageClient {

    /**
     * Load Message Topics
     */
    suspend fun getMessageTopics(): List<MessageTopic>? = withContext(Dispatchers.IO) {
        val topicWhole = DbCore.daoTopic.getMessageTopics(CoreServe.account)
        // Only reload from the server and query again when nothing is stored locally
        val topicInMemory = if (topicWhole.isEmpty()) {
            withContext(Dispatchers.IO) {
                try {
                    // The return value is discarded; the list comes from the second database query
                    // below, so a failed load leaves it empty.
                    CoreServe.mClient.getServe().loadTopicByMessage()
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
            }
            DbCore.daoTopic.getMessageTopics(CoreServe.account)
        } else topicWhole
        topicInMemory.forEach {
            // For type 1 topics, the icon, title and username come from the member who is not the
            // current account; the title falls back to the member id when the nickname is null.
            if (it.type != null && it.type == 1) {
                val userNotSelf = DbCore.daoTopicUser.queryUserWithOutSelf(it.id, CoreServe.account)
                if (userNotSelf != null) {
                    it.icon = userNotSelf.thumbnail
                    it.title = userNotSelf.nickname ?: userNotSelf.member
                    it.username = userNotSelf.member
                }
            }
            val currentMessage: Message? = when (it.type) {
                // Type 3 topics take their last message only from the current company.
                3 -> DbCore.daoMessage.getLastMessageWithCompanyId(it.id, CoreServe.companyId, CoreServe.account)
                else -> DbCore.daoMessage.getLastMessage(it.id, CoreServe.account)
            }
            if (currentMessage != null) {
                it.time = currentMessage.messageTime
                try {
                    val content = currentMessage.content
                    if (content != null) {
                        // The stored content is expected to be MessageContent JSON, giving the
                        // preview title and route; if it parses to null the fields stay unchanged.
                        val message = JSON.fromJson<MessageContent>(
                            content,
                            object : TypeToken<MessageContent>() {}.type
                        )
                        if (message != null) {
                            it.news = message.title
                            it.routeName = message.url
                        }
                    }
                } catch (ignored: Exception) {
                    // If parsing throws, the raw content string becomes the preview instead.
                    it.news = currentMessage.content
                }
            }
            // The unread query runs for every topic, even when it has no last message.
            it.read = DbCore.daoMessage.queryUnReadMessage(it.id, account = CoreServe.account)
        }
        // An empty result is reported as null rather than an empty list.
        if (topicInMemory.isNotEmpty()) topicInMemory else null
    }

    /**
     * 获取预订Topic
     */
    suspend fun getReservedTopic(forceUpdate: Boolean): List<Topic>? = withContext(Dispatchers.IO) {
        // With forceUpdate, storage is null, so the server load runs whatever is stored locally.
        val storage = if (forceUpdate) null else DbCore.daoTopic.getReserved(CoreServe.account)
        if (storage.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                try {
                    CoreServe.mClient.getServe().loadTopicByReserved()
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
            }
        }
        // Always re-read, so a failed server load returns whatever the database holds, possibly
        // empty.
        DbCore.daoTopic.getReserved(CoreServe.account)
    }

    /**
     * 根据Id获取聊天topic
     */
    suspend fun getTopic(topicId: Long): Topic? = withContext(Dispatchers.IO) {
        val topic = DbCore.daoTopic.queryById(topicId)
        // Members are attached only when the topic exists.
        topic?.users = DbCore.daoTopicUser.queryByTopic(topicId)
        topic
    }

    /**
     * 获取对话成员
     */
    suspend fun getTopicUserDict(topicId: Long): String? = withContext(Dispatchers.IO) {
        var collection: HashMap<String, DictEmployee>?
        try {
            collection = HashMap()
            for (topicUser in DbCore.daoTopicUser.queryByTopic(topicId).orEmpty()) {
                val employee = DictEmployee()
                employee.nickname = topicUser.nickname ?: ""
                employee.face = topicUser.thumbnail ?: ""
                employee.removed = topicUser.removed
                // Members with a null id are skipped, and a repeated id overwrites the earlier
                // entry.
                collection[topicUser.member ?: continue] = employee
            }
        } catch (e: Exception) {
            // Any failure discards the partial map, so the function returns null, not a partial
            // JSON object.
            collection = null
        }
        collection?.let { JSON.toJson(it) }
    }

    /**
     * 创建会话, 返回会话ID; 失败时为 null
     */
    suspend fun createTopic(receivers: List<String>): Long? = withContext(Dispatchers.IO) {
        try {
            // A server reply of -1 is mapped to null, the same result as an exception.
            CoreServe.mClient.getServe().createTopic(receivers).takeIf { it != -1L }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * 添加成员
     */
    suspend fun addTopicUser(topicId: Long, users: List<String>): Boolean? = withContext(Dispatchers.IO) {
        try {
            // Null means the call threw, which is distinct from the server answering false.
            CoreServe.mClient.getServe().addTopicUser(topicId, users)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    /**
     * 清空会话的聊天记录
     */
    suspend fun clearMessage(topicId: Long): Int = withContext(Dispatchers.IO) {
        DbCore.daoMessage.clear(topicId, CoreServe.account)
    }

    /**
     * 当前公司所有未读消息数
     */
    suspend fun allMessageUnreadNumber(): Int = withContext(Dispatchers.IO) {
        DbCore.daoMessage.queryUnReadMessageAll(CoreServe.companyId, CoreServe.account)
    }

    /**
     * 获取聊天token
     */
    suspend fun getWebSocketToken(): String? = withContext(Dispatchers.IO) {
        try {
            CoreServe.mClient.getServe().getWebSocketToken()
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
