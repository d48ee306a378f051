// Stand-in for ShareSDK's Platform, Platform.ShareParams and PlatformActionListener (cn.sharesdk.framework,
// not served): the share target, what is shared, and the listener of the outcome.
package cn.sharesdk.framework

import java.util.HashMap

class Platform(val name: String) {
    companion object {
        const val SHARE_IMAGE = 2
    }

    class ShareParams {
        internal var image: String? = null
        var shareType = 0

        fun setImagePath(imagePath: String) {
            image = imagePath
        }
    }
}

interface PlatformActionListener {
    fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>)
    fun onError(platform: Platform, i: Int, throwable: Throwable)
    fun onCancel(platform: Platform, i: Int)
}
