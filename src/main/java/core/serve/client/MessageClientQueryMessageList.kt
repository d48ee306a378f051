package core.serve.client

import core.serve.CoreServe
import core.serve.repository.db.DbCore
import core.serve.vo.Message

/**
 * Null when the topic is not stored locally, not when it has no messages.
 */
internal inline fun queryMessageList(topicId: Long, minId: Long, size: Int): List<Message>? =
    DbCore.daoTopic.queryById(topicId)?.run {
        // Type 3 topics also filter by the current company id.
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
