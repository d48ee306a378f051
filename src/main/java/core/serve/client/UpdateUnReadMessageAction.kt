package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageClient.updateUnReadMessage(topicId: Long) = withContext(Dispatchers.IO) {
    // Overload without msgId; the DAO gets only topicId and the current account.
    DbCore.daoMessage.updateUnReadMessage(topicId, CoreServe.account)
}
