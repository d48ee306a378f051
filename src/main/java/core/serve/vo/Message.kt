package core.serve.vo

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import core.common.readDate
import core.common.readIntOrNull
import core.common.readLongOrNull
import core.common.readStringNoNull
import core.common.writeDate
import core.common.writeIntOrNull
import core.common.writeLongOrNull
import java.sql.Date

/**
 * A chat message. username is the local account that holds the row; sort is the server's number
 * (the sync and paging cursor); read and sendState are 0 or 1. Columns are named as the DAO's SQL
 * names them.
 */
@Entity
class Message() : Parcelable {
    @PrimaryKey
    @ColumnInfo(name = "msg_id")
    var msgId: String = ""
    var ask: Int? = null
    var code: Int? = null
    var contentType: Int? = null
    @ColumnInfo(name = "time")
    var messageTime: Date? = null
    var sender: String? = null
    var receiver: String? = null
    @ColumnInfo(name = "company_id")
    var companyId: Long? = null
    var read: Int = 0
    @ColumnInfo(name = "status")
    var sendState: Int = 0
    @ColumnInfo(name = "topic_id")
    var topicId: Long? = null
    var content: String? = null
    @ColumnInfo(name = "msgid")
    var sort: Long? = null
    @ColumnInfo(name = "recipient")
    var username: String? = null

    @Ignore
    constructor(parcel: Parcel) : this() {
        msgId = parcel.readStringNoNull()
        ask = parcel.readIntOrNull()
        code = parcel.readIntOrNull()
        contentType = parcel.readIntOrNull()
        messageTime = parcel.readDate()
        sender = parcel.readString()
        receiver = parcel.readString()
        companyId = parcel.readLongOrNull()
        read = parcel.readInt()
        sendState = parcel.readInt()
        topicId = parcel.readLongOrNull()
        content = parcel.readString()
        sort = parcel.readLongOrNull()
        username = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msgId)
        dest.writeIntOrNull(ask)
        dest.writeIntOrNull(code)
        dest.writeIntOrNull(contentType)
        dest.writeDate(messageTime)
        dest.writeString(sender)
        dest.writeString(receiver)
        dest.writeLongOrNull(companyId)
        dest.writeInt(read)
        dest.writeInt(sendState)
        dest.writeLongOrNull(topicId)
        dest.writeString(content)
        dest.writeLongOrNull(sort)
        dest.writeString(username)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel) = Message(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Message>(size)
    }
}

/** Content of a message that carries a link (title, desc, url). */
class MessageContent {
    var title: String? = null
    var desc: String? = null
    var url: String? = null
}

/** One pack of the offline sync; data is the Message as JSON text. */
class SockDataPack {
    var ask: Int = 0
    var code: Int? = null
    var data: String? = null
    var codeMsg: String? = null
}

/** An event the service sends to the app (Event codes). */
class EventPack(val code: Int, val data: String?)

/** A stored value by name, as JSON text. */
@Entity
class KeyValue(@PrimaryKey var name: String, var item: String?)

/** A file the IM server stored for an upload. */
class UploadFile() : Parcelable {
    var url: String? = null
    var name: String? = null
    var size: Long? = null

    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        name = parcel.readString()
        size = parcel.readLongOrNull()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(name)
        dest.writeLongOrNull(size)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<UploadFile> {
        override fun createFromParcel(parcel: Parcel) = UploadFile(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UploadFile>(size)
    }
}
