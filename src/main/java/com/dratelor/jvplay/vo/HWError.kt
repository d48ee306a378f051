/*
 * Holder for a single nullable error code, which is null until set.
 */
package com.dratelor.jvplay.vo

class HWError {
    var errorcode: Int? = null
}
