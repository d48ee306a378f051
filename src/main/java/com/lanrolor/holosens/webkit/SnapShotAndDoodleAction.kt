/*
 * Snapshots the bridge's player and opens the doodle screen on that image. When there is no player
 * or no file, it shows a failure toast instead.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.AppApplication
import timber.log.Timber

/** 视频截图后，处理文件 */
internal suspend fun snapShotAndDoodleAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    uploadUrl: String,
    folder: String,
    callBack: String,
    id: Int
) {
    try {
        /** 截屏保存到本地 */
        val file = bridge.mHwPlayer?.snapShot()
        if (file != null && file.exists()) {
            // Set first, so the request is on the bridge before the doodle screen starts.
            bridge.snapShotDoodleRequest = SnapShotDoodleRequest(uploadUrl, folder, callBack, id)
            bridge.startDoodleActivity(file.absolutePath)
        } else {
            AppApplication.toast("截图失败，请重试!")
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
