/*
 * Extension helpers shared across the app: starting an Activity from any Context, an MD5 hex
 * digest of a string's UTF-8 bytes, one shared Gson for JSON round-trips, Parcel helpers for
 * nullable numbers and dates, and SharedPreferences shortcuts.
 */
package core.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Parcel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okio.ByteString.Companion.encodeUtf8
import java.sql.Date

fun <T : Activity> Context.start(clazz: Class<T>) {
    val intent = Intent(this, clazz)
    if (this !is Activity) {
        //非Activity的Context启动Activity需要FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

fun String.md5() = this.encodeUtf8().md5().hex()

val JSON: Gson = GsonBuilder().apply {
    setDateFormat("yyyy-MM-dd HH:mm:ss")
    disableHtmlEscaping()
}.create()

/**
 * The anonymous TypeToken subclass keeps the full generic type, so toObject<List<Int>>() parses
 * into that list type rather than an erased one.
 */
inline fun <reified T> String.toObject(): T = JSON.fromJson<T>(this, object : TypeToken<T>() {}.type)

inline fun <reified T> T.toJson(): String = JSON.toJson(this)

fun Parcel.readStringNoNull() = readString() ?: ""

fun Parcel.readLongOrNull() = readString()?.toLongOrNull()

fun Parcel.writeLongOrNull(value: Long?) = writeString(value?.toString())

fun Parcel.readIntOrNull() = readString()?.toIntOrNull()

fun Parcel.writeIntOrNull(value: Int?) = writeString(value?.toString())

fun Parcel.readDate() = readLong().date()

/**
 * A null date is written as -1, which Long.date() turns back into null on read, so readDate must
 * sit in the same slot order as writeDate.
 */
fun Parcel.writeDate(date: Date?) = writeLong(date?.time ?: -1)

//负数表示没有日期
fun Long.date() = if (this >= 0) Date(this) else null

fun SharedPreferences.get(key: String): String = getString(key, null) ?: ""

fun SharedPreferences.getDefaultNull(key: String) = getString(key, null)

fun SharedPreferences.Editor.put(key: String, v: String) {
    putString(key, v)
}

//使用类似with语法糖
inline fun <R> SharedPreferences.use(block: SharedPreferences.Editor.() -> R): R {
    val editor = edit()
    // apply() runs only after the block returns, so every put inside the block is applied as one
    // batch, and the block's result is passed back.
    return block(editor).also {
        editor.apply()
    }
}
