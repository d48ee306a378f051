/*
 * Holds chat topics owned per `username` account, each read list putting fixed-top rows first.
 * `getMessageTopics` renames Topic columns into the MessageTopic fields through SQL aliases, and
 * includes type 3 topics whatever their username.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.MessageTopic
import core.serve.vo.Topic
import core.serve.vo.TopicUser

@Dao
interface IDaoTopic {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg item: Topic)

    /**
     * Writes a topic and its members in one call. Any existing topic or member row with the same
     * key is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWithUser(topic: Topic, vararg item: TopicUser)

    /**
     * The account's reserved topics, fixed-top first.
     */
    @Query("SELECT * FROM Topic WHERE reserved =1 AND username=:account ORDER BY fixTop DESC")
    fun getReserved(account: String): List<Topic>

    /**
     * The account's topics and every type 3 topic, fixed-top first.
     */
    @Query("SELECT topicId as id,thumbnail as icon ,name as title,lastMessageTime as time,lastMessage as news,type,companyId FROM Topic WHERE (type!=3 AND username=:account ) OR type=3 ORDER BY fixTop DESC")
    fun getMessageTopics(account: String): List<MessageTopic>

    /**
     * Renames the manager on every topic this account manages, and returns the number of topics
     * changed.
     */
    @Query("UPDATE Topic SET managerName=:name WHERE manager=:account")
    fun updateManagerName(account: String, name: String): Int

    /**
     * Gives null when no topic has this id or its lastSyncTime is NULL.
     */
    @Query("SELECT lastSyncTime FROM Topic WHERE topicId=:topicId")
    fun queryLastSyncTimeById(topicId: Long): Long?

    @Query("SELECT * FROM Topic WHERE topicId=:topicId")
    fun queryById(topicId: Long): Topic?

}
