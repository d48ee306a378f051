/*
 * Holds the members of topics, keyed by topicId and member account. Name and avatar updates reach
 * every topic the account belongs to, except `updateUser`, which touches only rows with topicId
 * -1. The "without self" queries drop the current account to find the other participants.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.TopicUser

@Dao
interface IDaoTopicUser {

    /**
     * A member row that already exists is replaced, so re-saving a topic's members refreshes them.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: TopicUser)

    /**
     * 更新Web客户头像
     *
     * @param account  用户账号
     * @param nickname 用户名
     * @param face     用户头像
     * @return 修改数量
     */
    @Query("update TopicUser set nickname = :nickname, thumbnail = :face WHERE member = :account and topicId = -1")
    fun updateUser(account: String, nickname: String, face: String): Int

    /**
     * Changes the nickname in every topic the account belongs to, and returns the number of rows
     * changed. Zero means the account has no member rows.
     */
    @Query("update TopicUser set nickname = :nickname where member = :account")
    fun updateUserName(account: String, nickname: String): Int

    /**
     * Like updateUserName, this covers all of the account's topics, including the topicId -1 rows.
     */
    @Query("update TopicUser set thumbnail = :face WHERE member = :account")
    fun updateUserFace(account: String, face: String): Int

    @Query("select * from TopicUser where topicId = :topicId")
    fun queryByTopic(topicId: Long): List<TopicUser>?

    @Query("select * from TopicUser where member != :account and topicId = :topicId")
    fun queryByTopicWithOutSelf(topicId: String, account: String): List<TopicUser>

    /**
     * 查询会话中自己以外的用户
     */
    @Query("select * from TopicUser where member != :account and topicId = :topicId limit 1")
    fun queryUserWithOutSelf(topicId: Long, account: String): TopicUser?

}
