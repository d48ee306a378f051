/*
 * Callback that receives either a typed result through call or a failure through error.
 */
package com.dratelor.jvplay.vo

interface HWCall<T> {
    fun call(data: T)
    fun error(throwable: Throwable)
}
