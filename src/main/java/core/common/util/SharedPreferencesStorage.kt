/*
 * Stores objects as JSON strings in a private SharedPreferences file named by name, keyed by the
 * caller's key joined with the reified type's class name. put only queues values in needUpdate;
 * close writes them in one apply and copies them into cacheStorage. get checks that cache first,
 * otherwise parses and caches the stored JSON, so a put value is readable only after close.
 */
package core.common.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import core.common.JSON
import java.io.Closeable

class SharedPreferencesStorage(val application: Application, val name: String = "default") : Closeable {

    val cacheStorage = hashMapOf<String, Any>()

    val needUpdate = hashMapOf<String, Any>()

    val mSharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    inline fun <reified T> get(key: String): T? {
        // For example, key "token" read as String becomes "token:java.lang.String", so one key
        // used with two types gives two separate entries.
        val innerKey = key + ":" + T::class.java.name
        return try {
            if (!cacheStorage.containsKey(innerKey)) {
                mSharedPreferences.getString(innerKey, null)?.let {
                    val fromJson = JSON.fromJson<T>(it, object : TypeToken<T>() {}.type)
                    fromJson?.let {
                        cacheStorage[innerKey] = it
                        fromJson
                    }
                }
            } else {
                cacheStorage[innerKey] as T?
            }
        } catch (e: Exception) {
            // Any JSON parsing or cast failure yields null instead of throwing.
            null
        }
    }

    inline fun <reified T : Any> put(key: String, value: T): SharedPreferencesStorage {
        synchronized(needUpdate) {
            needUpdate[key + ":" + T::class.java.name] = value
        }
        return this
    }

    override fun close() {
        synchronized(needUpdate) {
            // Entries stay in needUpdate after being written, so each later close writes them
            // again.
            if (needUpdate.size >= 1) {
                val editor = mSharedPreferences.edit()
                needUpdate.forEach {
                    editor.putString(it.key, JSON.toJson(it.value))
                    cacheStorage[it.key] = it.value
                }
                editor.apply()
            }
        }
    }
}
