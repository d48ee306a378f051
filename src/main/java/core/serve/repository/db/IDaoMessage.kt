/*
 * Stores chat messages for each recipient account. Reads filter by topic and account, and
 * sometimes by company. The numeric `msgid` gives the order for latest lookups, read marking and
 * page cursors, while `msg_id` looks up a single message. The `read` flag, 0 or 1, drives the
 * unread counts. The paging queries take a minId/maxId cursor and a size, and skip messages with
 * status 3 or above. They filter on `msgid` but sort by `time`, so a page follows `time` order
 * within the cursor range.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.Message

@Dao
interface IDaoMessage {

    /**
     * A message whose primary key is already stored is replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: Message)

    /**
     * This looks up by the `msg_id` string. Ordering and cursors elsewhere use the numeric `msgid`
     * column instead.
     */
    @Query("select * from Message where msg_id = :msgId")
    fun queryMessage(msgId: String): Message?

    @Query("select max(msgid) from Message where recipient = :account")
    fun getLastMessageId(account: String): Long?

    @Query("select * from Message where topic_id = :topicId and recipient = :account order by msgid desc limit 1")
    fun getLastMessage(topicId: Long, account: String): Message?

    @Query("select * from Message where company_id = :companyId and topic_id = :topicId and recipient = :account order by msgid desc limit 1")
    fun getLastMessageWithCompanyId(
        topicId: Long,
        companyId: String,
        account: String
    ): Message?

    @Query("select max(msgid) from Message")
    fun getMaxId(): Long?

    @Query("update Message set read = 1 where topic_id = :topicId and recipient = :account")
    fun updateUnReadMessage(topicId: Long, account: String)

    /**
     * Marks the message and every earlier one of the topic read: with msgid 5 to 9 stored in the
     * topic and msgId the one of msgid 7, msgid 8 and 9 stay unread.
     */
    @Query("update Message set read = 1 where topic_id = :topicId and recipient = :account and msgid <= (select msgid from Message where msg_id = :msgId)")
    fun updateUnReadMessage(topicId: Long, account: String, msgId: String)

    /**
     * With the non-null `account` passed from Kotlin, the `is null` branch never matches. The call
     * deletes the topic's messages that the account sent or received, and returns how many rows
     * were removed.
     */
    @Query("delete from Message where topic_id = :topicId and (:account is null or sender = " + ":account or recipient = :account)")
    fun clear(topicId: Long, account: String): Int

    /**
     * Counts the topic's messages that account has not read.
     */
    @Query("select count(*) from Message where topic_id = :topicId and recipient = :account and read = 0")
    fun queryUnReadMessage(topicId: Long, account: String): Int

    /**
     * Counts the company's messages that account has not read, over all topics.
     */
    @Query("select count(*) from Message where recipient = :account and read = 0 and company_id = :companyId")
    fun queryUnReadMessageAll(companyId: String, account: String): Int

    /**
     * 查询未发送的消息, 时间在 maxTime 之后
     *
     * @param sender  本地消息发送者
     * @param maxTime 查询的开始时间
     */
    @Query("select * from Message where recipient = :sender and Message.status = 0 and Message.time > :maxTime order by Message.time asc")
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
