/*
 * Starts PlayActivity with route as an extra, then one second later clears the shared
 * playActivityOpen flag.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.activity.PlayActivity
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun openPlayerAction(
	activity: AppCompatActivity,
	route: String
) {
	try {
		val intent = Intent(activity, PlayActivity::class.java)
		intent.putExtra("route", route)
		activity.startActivity(intent)
		// If startActivity throws, the catch skips this reset and the flag keeps its value.
		delay(1000L)
		JavaScriptBridge.playActivityOpen.set(false)
	} catch (e: Exception) {
		Timber.e(e)
	}
}
