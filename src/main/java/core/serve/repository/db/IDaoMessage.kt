package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.Message

/**
 * Paging queries skip status 3 and above. Pass the smallest loaded msgid as minId for older pages,
 * the largest as maxId for newer ones.
 */
@Dao
interface IDaoMessage {

    /**
     * A message clashing on a unique key overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: Message)

    /**
     * Null when no message has this msg_id.
     */
    @Query("select * from Message where msg_id = :msgId")
    fun queryMessage(msgId: String): Message?

    @Query("select max(msgid) from Message where sender = :account")
    fun getLastMessageId(account: String): Long?

    @Query("select * from Message where topic_id = :topicId and msg_id = (select last_read from TopicUser where topic_id = :topicId and account = :account)")
    fun getLastMessage(topicId: Long, account: String): Message?

    @Query("select * from Message where company_id = :companyId and topic_id = :topicId and msg_id = (select last_read from TopicUser where topic_id = :topicId and account = :account)")
    fun getLastMessageWithCompanyId(
        topicId: Long,
        companyId: String,
        account: String
    ): Message?

    @Query("select max(msgid) from Message")
    fun getMaxId(): Long?

    @Query("update TopicUser set msg = (select count(id) from Message where msgid > last_read and topic_id = :topicId) where account = :account and topic_id = :topicId")
    fun updateUnReadMessage(topicId: Long, account: String)

    /**
     * Sets last_read and recounts unread in one statement: with msgid 5 to 9 stored in the topic
     * and msgId 7, msg becomes 2. The count compares against :msgId, not the previous last_read.
     */
    @Query("update TopicUser set last_read = :msgId,msg=(select count(id) from Message where msgid > :msgId and topic_id = :topicId) where account = :account and topic_id = :topicId")
    fun updateUnReadMessage(topicId: Long, account: String, msgId: String)

    /**
     * Deletes the topic's messages that account sent or received and returns how many rows were
     * removed.
     */
    @Query("delete from Message where topic_id = :topicId and (:account is null or sender = " + ":account or recipient = :account)")
    fun clear(topicId: Long, account: String): Int

    /**
     * Reads the count cached in TopicUser.msg by updateUnReadMessage; it is not recomputed here.
     */
    @Query("select msg from TopicUser where account = :account and topic_id = :topicId")
    fun queryUnReadMessage(topicId: Long, account: String): Int

    /**
     * Counts only topic_id -1 messages of the company newer than last_read, which is read from the
     * account's TopicUser rows with a non-null topic_id.
     */
    @Query("select count(id) from Message where msgid > (select last_read from TopicUser where topic_id is not null and account = :account) and company_id = :companyId and topic_id = - 1")
    fun queryUnReadMessageAll(companyId: String, account: String): Int

    /**
     * 查询用户头像快照中最后一次阅读消息之后的列表
     *
     * @param sender  本地消息发送者
     * @param maxTime 查询的结束时间
     */
    @Query("select * from Message where recipient = :sender and Message.time > (select last_read from TopicUser where topic_id = Message.topic_id and account = Message.recipient) and Message.time < :maxTime and Message.status < 3 order by Message.time asc")
    fun queryUnSendMessageListAsc(sender: String, maxTime: Long): List<Message>

    //查询聊天记录
    @Query("select * from Message where topic_id = :topicId and (sender = :account or recipient = :account) and content like '%'||:keyword||'%' order by time asc")
    fun queryHistory(topicId: Long, account: String, keyword: String): List<Message>

    //查询最近会话信息列表，最晚消息在第一行
    @Query("select * from Message where topic_id = :topicId and (sender = :account or recipient = :account) and msgid < :minId and Message.status < 3 order by Message.time desc limit :size")
    fun queryMessageList(topicId: Long, account: String, minId: Long, size: Int): List<Message>

    //查询最近会话信息列表，最早消息在第一行
    @Query("select * from Message where topic_id = :topicId and (sender = :account or recipient = :account) and msgid > :maxId and Message.status < 3 order by Message.time asc limit :size")
    fun queryMessageListAsc(topicId: Long, account: String, maxId: Long, size: Int): List<Message>

    //查询最近会话信息列表，最晚消息在第一行
    @Query("select * from Message where topic_id = :topicId and company_id = :companyId and (sender = :account or recipient = :account) and msgid < :minId and Message.status < 3 order by Message.time desc limit :size")
    fun queryMessageListWithCompanyId(
        topicId: Long,
        companyId: String,
        account: String,
        minId: Long,
        size: Int
    ): List<Message>

    //查询最老会话信息列表，最早消息在第一行
    @Query("select * from Message where topic_id = :topicId and company_id = :companyId and (sender = :account or recipient = :account) and msgid > :maxId and Message.status < 3 order by Message.time asc limit :size")
    fun queryMessageListWithCompanyIdAsc(
        topicId: Long,
        companyId: String,
        account: String,
        maxId: Long,
        size: Int
    ): List<Message>

}
