/*
 * Opens an H5Activity with route as the JUMP_URL extra; with isClose the calling activity finishes
 * right after the start.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lanrolor.holosens.activity.H5Activity
import timber.log.Timber

suspend fun openPageAction(
	activity: AppCompatActivity,
	route: String,
	isClose: Boolean
) {
	try {
		val intent = Intent(
			activity,
			H5Activity::class.java
		)
		intent.putExtra("JUMP_URL", route)
		activity.startActivity(intent)
		if (isClose) {
			activity.finish()
		}
	} catch (e: Exception) {
		Timber.e(e)
	}
}
