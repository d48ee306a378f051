/*
 * Wraps a decoded reply: a success flag, a numeric code and the payload.
 */
package com.lanrolor.holosens.net

class Response<T>(val success: Boolean, val code: Int, val obj: T)
