package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore

internal suspend fun CoreServe.updateUnReadMessage(topicId: Long) {
    // Overload without msgId; the DAO gets only topicId and the current account.
    DbCore.daoMessage.updateUnReadMessage(topicId, account)
}
