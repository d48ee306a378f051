/*
 * Returns the bridge's live URL for a device, channel and stream as JSON, or null.
 */
package com.dratelor.jvplay

import core.common.JSON

internal suspend fun HWPlayer.liveUrlForRecord(
    deviceId: String,
    channelIndex: Int,
    streamIndex: Int
): String? = mJavaScriptBridge.getLiveUrl(deviceId, channelIndex, streamIndex)
    ?.let { result -> JSON.toJson(result) }
