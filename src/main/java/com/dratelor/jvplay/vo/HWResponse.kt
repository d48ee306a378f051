package com.dratelor.jvplay.vo

/**
 * Envelope of the player's JSON events: {"result": {...}}.
 */
class HWResponse<T> {
    var result: T? = null
}
