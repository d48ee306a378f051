// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare, not served): show hands the image to
// Android's share chooser (ACTION_SEND, image/*) through the app's FileProvider.
package cn.sharesdk.onekeyshare

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import java.io.File

fun interface ShareContentCustomizeCallback {
    fun onShare(platform: Platform, paramsToShare: Platform.ShareParams)
}

class OnekeyShare {
    private var customizeCallback: ShareContentCustomizeCallback? = null
    private var callback: PlatformActionListener? = null

    /** Single sign-on belongs to ShareSDK's platforms; the system chooser has none. */
    fun disableSSOWhenAuthorize() {}

    fun setShareContentCustomizeCallback(callback: ShareContentCustomizeCallback) {
        customizeCallback = callback
    }

    /** Hears of a failure to hand on; what the chosen app does is not reported back. */
    fun setCallback(listener: PlatformActionListener) {
        callback = listener
    }

    fun show(context: Context) {
        val platform = Platform("Android")
        val params = Platform.ShareParams()
        customizeCallback?.onShare(platform, params)
        try {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(params.image!!))
            val send = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            send.clipData = ClipData.newRawUri(null, uri)
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            callback?.onError(platform, 0, e)
        }
    }
}
