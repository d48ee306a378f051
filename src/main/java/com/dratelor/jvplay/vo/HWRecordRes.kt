/*
 * Wraps the record list, which QueryRecordEvent returns and which is null when absent.
 */
package com.dratelor.jvplay.vo

class HWRecordRes {
    var records: List<HWRecord>? = null
}
