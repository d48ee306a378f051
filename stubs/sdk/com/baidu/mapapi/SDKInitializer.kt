// Stand-in for the Baidu Map SDK's SDKInitializer (not served by a registry): keeps the application context for the other stand-ins.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    internal var context: Context? = null
        private set

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
