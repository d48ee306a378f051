// Stand-in for the Meizu push SDK's DebugLogger: writes to the Android log.
package com.meizu.cloud.pushinternal

import android.util.Log

object DebugLogger {
    @JvmStatic
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }
}
