package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore

internal suspend fun CoreServe.updateUnReadMessage(topicId: Long, msgId: String) {
    // Same as the topic-only overload, with msgId also handed to the DAO.
    DbCore.daoMessage.updateUnReadMessage(topicId, account, msgId)
}
