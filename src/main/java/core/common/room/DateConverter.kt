/*
 * Converts between java.sql.Date and its epoch-millisecond Long so Room can store dates, passing
 * null through both ways.
 */
package core.common.room

import androidx.room.TypeConverter
import java.sql.Date

class DateConverter {
    @TypeConverter
    fun revertDate(value: Long?): Date? {
        return if (value != null) java.sql.Date(value) else null
    }

    @TypeConverter
    fun converterDate(value: Date?): Long? {
        return value?.time
    }
}
