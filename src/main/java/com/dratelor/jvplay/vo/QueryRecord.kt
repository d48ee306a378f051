package com.dratelor.jvplay.vo

/**
 * One day's record query: its time span and the earliest begin / latest end found (-1 until set).
 */
class QueryRecord(val beginTime: String, val endTime: String) {
    var min = -1L
    var max = -1L
}
