/*
 * Gson adapter that reads a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds but writes a Long
 * back as a plain JSON number, so the JSON form of the field differs between reading and writing.
 */
package core.common.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @description : 文件描述：时间字符串反序列化为long，long原样序列化
 */
class TimeLongAdapter : TypeAdapter<Long>() {
    /**
     * Parsing uses the device's default time zone, so the same text yields different millisecond
     * values on devices set to different zones.
     */
    private var simpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    @Throws(IOException::class)
    override fun write(output: JsonWriter, value: Long?) {
        if (value == null) {
            //null时写入null(不输出null时连同字段名一起省略)
            output.nullValue()
            return
        }
        output.value(value)
    }

    @Throws(IOException::class)
    override fun read(input: JsonReader): Long? {
        try {
            // A JSON null is consumed and read as null.
            if (input.peek() == JsonToken.NULL) {
                input.nextNull()
                return null
            }
            val dateStr = input.nextString()
            // Text that does not match the pattern throws ParseException, which is caught below,
            // so the field becomes null instead of the whole parse failing.
            val date = dateStr?.let { simpleDateFormat.parse(it) }
            return date?.time
        } catch (e: ParseException) {
        }
        return null
    }
}
