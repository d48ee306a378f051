/*
 * Holds a single nullable time position string.
 */
package com.dratelor.jvplay.vo

class HWRecordStep {
    var time_pos: String? = null
}
