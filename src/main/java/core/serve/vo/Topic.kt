package core.serve.vo

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.sql.Date

/**
 * A chat topic (type 1 single chat, 2 group, 3 company topic shown to all), stored per local
 * account in username; onNotify, fixTop and reserved are that account's settings.
 */
@Entity
class Topic {
    @PrimaryKey
    var topicId: Long = 0
    var menu: String? = null
    var manager: String? = null
    var name: String? = null
    var thumbnail: String? = null
    var fixTop: Int = 0
    var forceTop: Int = 0
    var onNotify: Int = 0
    var reserved: Int = 0
    var announcement: String? = null
    var type: Int? = null
    var lastTime: Long? = null
    var lastSyncTime: Long? = null
    var username: String? = null
    var orgId: String? = null
    var companyId: Long? = null
    var sort: String? = null
    var thumbnailUser: String? = null
    var lastMessage: String? = null
    var lastMessageTime: Long? = null
    var unReadCount: Int? = null
    var groupType: Int? = null
    var managerName: String? = null

    @Ignore
    var users: List<TopicUser>? = null
}

/**
 * A member of a topic; removed = 1 once the member left or was kicked out, creator = 1 for the
 * group's creator. The server's id keeps one row per member.
 */
@Entity
class TopicUser {
    var topicId: Long = 0
    var member: String? = null
    var nickname: String? = null
    var thumbnail: String? = null
    var removed: Int = 0
    var username: String? = null
    var letters: String? = null
    var creator: Int = 0

    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
}

/**
 * One row of the message list: the topic with its last message (time, news) and unread count.
 */
class MessageTopic {
    var id: Long = 0
    var icon: String? = null
    var title: String? = null
    var time: Date? = null
    var news: String? = null
    var type: Int? = null
    var companyId: String? = null

    @Ignore
    var username: String? = null

    @Ignore
    var routeName: String? = null

    @Ignore
    var read: Int = 0
}
