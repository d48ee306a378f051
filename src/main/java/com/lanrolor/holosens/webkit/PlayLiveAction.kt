/*
 * Plays one device channel live on the bridge's player, if one exists; a non-numeric channel is
 * only logged.
 */
package com.lanrolor.holosens.webkit

import timber.log.Timber

suspend fun playLiveAction(
	bridge: JavaScriptBridge,
	channel: String,
	deviceId: String,
	type: Int
) {
	try {
		val ch = channel.toInt()
		bridge.mHwPlayer?.playLive(
			deviceId,
			ch,
			type
		)
	} catch (e: Exception) {
		Timber.e(e)
	}
}
