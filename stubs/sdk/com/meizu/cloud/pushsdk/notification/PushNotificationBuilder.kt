// Stand-in for the Meizu push SDK's PushNotificationBuilder: the icons the receiver sets for the notifications the SDK shows.
package com.meizu.cloud.pushsdk.notification

class PushNotificationBuilder {
    var largeIcon = 0
        private set
    var statusbarIcon = 0
        private set

    fun setmLargIcon(largeIcon: Int) {
        this.largeIcon = largeIcon
    }

    fun setmStatusbarIcon(statusbarIcon: Int) {
        this.statusbarIcon = statusbarIcon
    }
}
