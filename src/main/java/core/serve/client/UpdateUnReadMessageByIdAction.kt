package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageClient.updateUnReadMessage(topicId: Long, msgId: String) = withContext(Dispatchers.IO) {
    // Same as the topic-only overload, with msgId also handed to the DAO.
    DbCore.daoMessage.updateUnReadMessage(topicId, CoreServe.account, msgId)
}
