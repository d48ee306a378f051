/*
 * A key-value store of strings: reads match the name exactly, deletes match it as a LIKE pattern,
 * and inserts replace an existing name.
 */
package core.serve.repository.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import core.serve.vo.KeyValue

@Dao
interface IDaoKeyValue {

    @Query("select item from KeyValue where name = :key")
    fun get(key: String): String?

    @Query("delete from KeyValue where name like :key")
    fun delete(key: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg values: KeyValue)

}
