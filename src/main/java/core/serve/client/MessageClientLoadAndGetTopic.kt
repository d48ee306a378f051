/*
 * Reads a topic from the local database and fetches it remotely when absent, on the IO dispatcher;
 * for type 1 topics it overwrites thumbnail, name and username with the other member's.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Topic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageClient.loadAndGetTopic(topicId: Long): Topic? = withContext(Dispatchers.IO) {
    var topic = DbCore.daoTopic.queryById(topicId)
    if (topic == null) {
        loadTopicById(topicId)
        // Re-read after the fetch, so this stays null if nothing was stored.
        topic = DbCore.daoTopic.queryById(topicId)
    }
    topic?.also {
        if (it.type == 1) {
            // Single chats show the other member's thumbnail and name
            DbCore.daoTopicUser.queryUserWithOutSelf(topicId, CoreServe.account)?.also { user ->
                it.thumbnail = user.thumbnail
                // Falls back to the member value when no nickname is set.
                it.name = user.nickname ?: user.member
                it.username = user.member
            }
        }
    }
    topic
}
