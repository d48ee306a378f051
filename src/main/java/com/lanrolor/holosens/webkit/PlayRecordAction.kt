/*
 * Plays one channel's recording from startTime to endTime on the bridge's player, if one exists; a
 * non-numeric channel throws and is only logged.
 */
package com.lanrolor.holosens.webkit

import timber.log.Timber

suspend fun playRecordAction(
	bridge: JavaScriptBridge,
	channel: String,
	deviceId: String,
	startTime: Long,
	endTime: Long,
	type: Int
) {
	try {
		val ch = channel.toInt()
		bridge.mHwPlayer?.playRecord(
			deviceId,
			ch,
			startTime,
			endTime,
			type
		)
	} catch (e: Exception) {
		Timber.e(e)
	}
}
