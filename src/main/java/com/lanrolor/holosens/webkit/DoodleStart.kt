/*
 * Records the upload settings and callback for a doodle session on the bridge, then opens the
 * doodle activity at url.
 */
package com.lanrolor.holosens.webkit

import timber.log.Timber

suspend fun JavaScriptBridge.doodleStart(
    uploadUrl: String,
    folder: String,
    callBack: String,
    id: Int,
    url: String
) {
    try {
        // Stored before the activity launches, replacing any earlier request held by the bridge.
        snapShotDoodleRequest = SnapShotDoodleRequest(
            uploadUrl,
            folder,
            callBack,
            id
        )
        startDoodleActivity(url)
    } catch (e: Exception) {
        Timber.e(e)
    }
}
