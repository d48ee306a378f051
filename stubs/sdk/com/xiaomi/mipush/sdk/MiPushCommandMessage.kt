// Stand-in for the Xiaomi push SDK's MiPushCommandMessage: a command result (command, arguments, result code) read from the service's broadcast.
package com.xiaomi.mipush.sdk

import android.content.Intent

class MiPushCommandMessage(intent: Intent) {
    val command: String? = intent.getStringExtra(EXTRA_COMMAND)
    val commandArguments: List<String>? = intent.getStringArrayListExtra(EXTRA_ARGUMENTS)
    val resultCode: Long = intent.getLongExtra(EXTRA_RESULT_CODE, -1L)

    override fun toString() = "MiPushCommandMessage{command=$command, arguments=$commandArguments, resultCode=$resultCode}"

    companion object {
        const val EXTRA_COMMAND = "command"
        const val EXTRA_ARGUMENTS = "arguments"
        const val EXTRA_RESULT_CODE = "resultCode"
    }
}
