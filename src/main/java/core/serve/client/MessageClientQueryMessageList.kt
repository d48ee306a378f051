/*
 * Loads a page of at most size messages for a locally stored topic on the IO dispatcher; returns
 * null when the topic is not in the database.
 */
package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageClient.queryMessageList(topicId: Long, minId: Long, size: Int): List<Message>? = withContext(Dispatchers.IO) {
    DbCore.daoTopic.queryById(topicId)?.run {
        // Type 3 topics also pass the current company id to the query.
        if (type == 3) {
            DbCore.daoMessage.queryMessageListWithCompanyId(
                topicId,
                CoreServe.companyId,
                CoreServe.account,
                minId,
                size
            )
        } else {
            DbCore.daoMessage.queryMessageList(topicId, CoreServe.account, minId, size)
        }
    }
}
