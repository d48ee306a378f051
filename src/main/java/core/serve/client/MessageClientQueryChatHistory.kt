/*
 * Searches a topic's stored messages for a keyword on the IO dispatcher.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageClient.queryChatHistory(topicId: Long, keyword: String): List<*>? = withContext(Dispatchers.IO) {
    try {
        // The keyword is wrapped in % wildcards, so the pattern matches it anywhere in the text.
        DbCore.daoMessage.queryHistory(topicId, CoreServe.account, "%$keyword%")
    } catch (e: Exception) {
        // A failed query yields no history
        null
    }
}
