package core.common.room

import java.sql.Date

class DateConverter {
    /**
     * Null in gives null out; the long is epoch milliseconds.
     */
    fun revertDate(value: Long?): Date? {
        return if (value != null) java.sql.Date(value) else null
    }

    fun converterDate(value: Date?): Long? {
        return value?.time
    }
}
