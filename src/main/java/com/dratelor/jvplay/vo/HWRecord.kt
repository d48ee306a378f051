/*
 * One recording entry with begin and end times, file name, Long size and type, all mutable.
 */
package com.dratelor.jvplay.vo

class HWRecord(
    begin_time: String,
    end_time: String,
    file_name: String,
    file_size: Long,
    type: String
) {
    var begin_time: String = begin_time
    var end_time: String = end_time
    var file_name: String = file_name
    var file_size: Long = file_size
    var type: String = type
}
