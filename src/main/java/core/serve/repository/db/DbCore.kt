/*
 * A Room database over key-value, topic, topic-member, message and organization tables, reached
 * only through its companion object. `init` must run first with the Application, because the lazy
 * `instance` reads it when first built, and an unset lateinit throws. Each DAO accessor goes
 * through `instance`, so the first DAO access or helper call opens the database file. The `get`,
 * `put` and `remove` helpers run key-value work on the IO dispatcher and turn values into JSON
 * strings through `JSON`.
 */
package core.serve.repository.db

import android.app.Application
import android.text.TextUtils
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.common.room.DateConverter
import core.serve.vo.Company
import core.serve.vo.Department
import core.serve.vo.Employee
import core.serve.vo.KeyValue
import core.serve.vo.Message
import core.serve.vo.Topic
import core.serve.vo.TopicUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Version 2 is reached from version 1 only through MIGRATION_1_2. Raising the version needs
 * another Migration added to the builder, or Room fails to open an older file.
 */
@Database(
    entities = [KeyValue::class, Topic::class, TopicUser::class, Message::class, Company::class, Department::class, Employee::class],
    version = 2,
    exportSchema = true
)
@TypeConverters(DateConverter::class)
abstract class DbCore : RoomDatabase() {

    /**
     * These are the DAOs that Room generates. They are protected so that callers use the companion
     * accessors, which share the one built instance.
     */
    protected abstract val mDaoKeyValue: IDaoKeyValue

    protected abstract val mDaoTopic: IDaoTopic

    protected abstract val mDaoTopicUser: IDaoTopicUser

    protected abstract val mDaoMessage: IDaoMessage

    protected abstract val mDaoOrganization: IDaoOrganization

    companion object {
        private lateinit var mApplication: Application

        private const val DB_NAME = "database_core.db"

        /**
         * Existing Employee rows get NULL in the new nullable `remark` column, so no data copy is
         * needed.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(_db: SupportSQLiteDatabase) {
                _db.execSQL("ALTER TABLE `Employee` ADD `remark` TEXT")
            }
        }

        /**
         * Lazy init with the default synchronized mode builds a single database, even when several
         * threads touch it first.
         */
        private val instance by lazy {
            Room.databaseBuilder(
                mApplication, DbCore::class.java, DB_NAME
            ).addMigrations(MIGRATION_1_2).build()
        }

        fun init(application: Application) {
            mApplication = application
        }

        val daoKeyValue get() = instance.mDaoKeyValue

        val daoTopic get() = instance.mDaoTopic

        val daoTopicUser get() = instance.mDaoTopicUser

        val daoMessage get() = instance.mDaoMessage

        val daoOrganization get() = instance.mDaoOrganization

        suspend fun remove(key: String) {
            withContext(Dispatchers.IO) {
                // The key is the DAO's LIKE pattern, so only that name goes (ASCII case ignored);
                // any % or _ inside key acts as a wildcard.
                daoKeyValue.delete(key)
            }
        }

        /**
         * T is reified so the anonymous TypeToken keeps the full generic type, such as
         * List<Employee>, for parsing. A missing or empty value gives null. So does any exception
         * while reading or parsing, which makes a malformed entry look like an absent key.
         */
        suspend inline fun <reified T> get(key: String): T? {
            return withContext(Dispatchers.IO) {
                try {
                    val jsonValue = daoKeyValue.get(key)
                    Timber.i("get key=%s value=%s", key, jsonValue)
                    return@withContext if (!TextUtils.isEmpty(jsonValue)) {
                        JSON.fromJson<T>(jsonValue, object : TypeToken<T>() {}.type)
                    } else {
                        null
                    }
                } catch (ex: Exception) {
                    null
                }
            }
        }

        /**
         * The DAO inserts with REPLACE, so putting a key that already exists overwrites its
         * earlier JSON.
         */
        suspend inline fun <T> put(key: String, value: T) {
            withContext(Dispatchers.IO) {
                val entry = KeyValue(key, JSON.toJson(value))
                daoKeyValue.insert(entry)
            }
        }

    }

}
