package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.activity.PlayActivity
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun openPlayerAndRecordAction(
	activity: AppCompatActivity,
	route: String
) {
	try {
		val intent = Intent(activity, PlayActivity::class.java)
		intent.putExtra("route", route)
		// Same as openPlayerAction plus showTicks; a launch failure also skips the flag reset.
		intent.putExtra("showTicks", true)
		activity.startActivity(intent)
		delay(1000L)
		JavaScriptBridge.playActivityOpen.set(false)
	} catch (e: Exception) {
		Timber.e(e)
	}
}
