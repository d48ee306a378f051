package com.lanrolor.holosens

/**
 * The server addresses, in one place: the code's values unless the system property
 * `holosens.<name>` names another (tests and the start point them at this machine).
 */
object Servers {
    val orgUrl get() = setting("orgUrl", "https://console.vendor.example/")
    val imUrl get() = setting("imUrl", "http://customer.vendor.example/")
    val wssUrl get() = setting("wssUrl", "ws://im.vendor.example/")
    val upgradeUrl get() = setting("upgradeUrl", "http://console.example/admin/update/version.json")
    /** The crash reports' server: Bugly's own unless set. */
    val crashUrl: String? get() = System.getProperty("holosens.crashUrl")

    private fun setting(name: String, value: String): String = System.getProperty("holosens.$name", value)
}
