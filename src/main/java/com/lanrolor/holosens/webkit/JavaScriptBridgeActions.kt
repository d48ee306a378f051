/*
 * Suspend actions the web bridge runs against the message and organization clients. Topic ids
 * arrive as strings and are parsed with toLong, and where a callback name is given the result goes
 * back through evaluateCallBackObj. Any exception, including a non-numeric id, is only logged, and
 * the page then gets no callback.
 */
package com.lanrolor.holosens.webkit

import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.OrganizationClient
import core.serve.client.setTopicManager
import timber.log.Timber

/** 添加群成员，users 为账号的 JSON 数组 */
internal suspend fun JavaScriptBridge.addTopicUserAction(callBack: String, topicId: String, users: String) {
    try {
        // users must be a JSON array of strings, for example ["a","b"]; anything else throws and
        // is only logged.
        val list = JSON.fromJson<List<String>>(users, object : TypeToken<List<String>>() {}.type)
        evaluateCallBackObj(callBack, MessageClient.addTopicUser(topicId.toLong(), list))
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/** 设置群管理员 */
internal suspend fun JavaScriptBridge.changeTopicManagerAction(callBack: String, topicId: String, username: String) {
    try {
        // The page receives true when setTopicManager returned a non-null value, and false
        // otherwise.
        evaluateCallBackObj(callBack, MessageClient.setTopicManager(topicId.toLong(), username) != null)
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/** 清空话题的聊天记录 */
internal suspend fun clearMessageAction(topicId: String) {
    try {
        MessageClient.clearMessage(topicId.toLong())
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/** 总的消息未读数 */
internal suspend fun JavaScriptBridge.allMessageUnreadNumberAction(callBack: String) {
    try {
        evaluateCallBackObj(callBack, MessageClient.allMessageUnreadNumber())
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/** 清空本地通讯录 */
internal suspend fun clearAddressDataAction() {
    try {
        OrganizationClient.clearOrganization()
    } catch (e: Exception) {
        Timber.e(e)
    }
}
