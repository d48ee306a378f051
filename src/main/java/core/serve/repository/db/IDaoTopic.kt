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
     * The topic and its users are written in one transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWithUser(topic: Topic, vararg item: TopicUser)

    /**
     * Type 0 topics managed by account; updateManagerName renames exactly this set.
     */
    @Query("select * from Topic where type = 0 and manager = :account")
    fun getReserved(account: String): List<Topic>

    /**
     * Only categories 0 and 1, higher category first, then sticky, then latest last_chat.
     */
    @Query("select * from TopicUser where account = :account and topic_id is not null and category <= 1 order by category desc, sticky desc, last_chat desc")
    fun getMessageTopics(account: String): List<MessageTopic>

    @Query("update Topic set name = :name where manager = :account and type = 0")
    fun updateManagerName(account: String, name: String): Int

    /**
     * Null when no topic has this id.
     */
    @Query("select sync_flag from topic where id = :topicId")
    fun queryLastSyncTimeById(topicId: Long): Long?

    @Query("select * from Topic where id = :topicId")
    fun queryById(topicId: Long): Topic?

}
