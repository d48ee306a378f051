package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore

internal inline fun queryChatHistory(topicId: Long, keyword: String): List<*>? = try {
    // Wrapping in % matches the keyword anywhere in the text.
    DbCore.daoMessage.queryHistory(topicId, CoreServe.account, "%$keyword%")
} catch (e: Exception) {
    // A failed query yields no history
    null
}
