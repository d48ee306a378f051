// Stand-in for the Meizu push SDK's status messages (platform.message.*Status) handed to MzPushMessageReceiver.
package com.meizu.cloud.pushsdk.platform.message

data class RegisterStatus(val code: String, val pushId: String?)

data class UnRegisterStatus(val code: String, val isUnRegisterSuccess: Boolean)

class PushSwitchStatus

class SubTagsStatus

class SubAliasStatus
