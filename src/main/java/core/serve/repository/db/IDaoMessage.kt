package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.Message

/**
 * Paging queries skip sendState 3 and above. Pass the smallest loaded sort as minId for older pages,
 * the largest as maxId for newer ones; unread rows have read = 0.
 */
@Dao
interface IDaoMessage {

    /**
     * A message clashing on a unique key overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: Message)

    /**
     * Null when no message has this msgId.
     */
    @Query("select * from Message where msgId = :msgId")
    fun queryMessage(msgId: String): Message?

    @Query("select max(sort) from Message where username = :account")
    fun getLastMessageId(account: String): Long?

    @Query("select * from Message where topicId = :topicId and username = :account order by sort desc limit 1")
    fun getLastMessage(topicId: Long, account: String): Message?

    @Query("select * from Message where companyId = :companyId and topicId = :topicId and username = :account order by sort desc limit 1")
    fun getLastMessageWithCompanyId(
        topicId: Long,
        companyId: String,
        account: String
    ): Message?

    @Query("select max(sort) from Message")
    fun getMaxId(): Long?

    @Query("update Message set read = 1 where topicId = :topicId and username = :account")
    fun updateUnReadMessage(topicId: Long, account: String)

    /**
     * Marks the message and every earlier one of the topic read: with sort 5 to 9 stored in the
     * topic and msgId the one of sort 7, sort 8 and 9 stay unread.
     */
    @Query("update Message set read = 1 where topicId = :topicId and username = :account and sort <= (select sort from Message where msgId = :msgId)")
    fun updateUnReadMessage(topicId: Long, account: String, msgId: String)

    /**
     * Deletes the topic's messages that account sent or received and returns how many rows were
     * removed.
     */
    @Query("delete from Message where topicId = :topicId and (:account is null or sender = " + ":account or username = :account)")
    fun clear(topicId: Long, account: String): Int

    /**
     * Counts the topic's messages that account has not read.
     */
    @Query("select count(*) from Message where topicId = :topicId and username = :account and read = 0")
    fun queryUnReadMessage(topicId: Long, account: String): Int

    /**
     * Counts the company's messages that account has not read, over all topics.
     */
    @Query("select count(*) from Message where username = :account and read = 0 and companyId = :companyId")
    fun queryUnReadMessageAll(companyId: String, account: String): Int

    /**
     * 查询未发送的消息, 时间在 maxTime 之后
     *
     * @param sender  本地消息发送者
     * @param maxTime 查询的开始时间
     */
    @Query("select * from Message where username = :sender and Message.sendState = 0 and Message.messageTime > :maxTime order by Message.messageTime asc")
    fun queryUnSendMessageListAsc(sender: String, maxTime: Long): List<Message>

    //查询聊天记录
    @Query("select * from Message where topicId = :topicId and (sender = :account or username = :account) and content like '%'||:keyword||'%' order by messageTime asc")
    fun queryHistory(topicId: Long, account: String, keyword: String): List<Message>

    //查询最近会话信息列表，最晚消息在第一行
    @Query("select * from Message where topicId = :topicId and (sender = :account or username = :account) and sort < :minId and Message.sendState < 3 order by Message.messageTime desc limit :size")
    fun queryMessageList(topicId: Long, account: String, minId: Long, size: Int): List<Message>

    //查询最近会话信息列表，最早消息在第一行
    @Query("select * from Message where topicId = :topicId and (sender = :account or username = :account) and sort > :maxId and Message.sendState < 3 order by Message.messageTime asc limit :size")
    fun queryMessageListAsc(topicId: Long, account: String, maxId: Long, size: Int): List<Message>

    //查询最近会话信息列表，最晚消息在第一行
    @Query("select * from Message where topicId = :topicId and companyId = :companyId and (sender = :account or username = :account) and sort < :minId and Message.sendState < 3 order by Message.messageTime desc limit :size")
    fun queryMessageListWithCompanyId(
        topicId: Long,
        companyId: String,
        account: String,
        minId: Long,
        size: Int
    ): List<Message>

    //查询最老会话信息列表，最早消息在第一行
    @Query("select * from Message where topicId = :topicId and companyId = :companyId and (sender = :account or username = :account) and sort > :maxId and Message.sendState < 3 order by Message.messageTime asc limit :size")
    fun queryMessageListWithCompanyIdAsc(
        topicId: Long,
        companyId: String,
        account: String,
        maxId: Long,
        size: Int
    ): List<Message>

}
