// Stand-in for MobSDK (com.mob, not served): keeps the application context that sharing starts from.
package com.mob

import android.content.Context

object MobSDK {
    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context? = appContext
}
