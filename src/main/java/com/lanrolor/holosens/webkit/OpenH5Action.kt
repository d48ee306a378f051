/*
 * Parses the page's JSON into an H5Request and opens H5WithTitleActivity with it under the
 * "request" extra. Any parse or launch failure is only logged, and nothing opens.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.activity.H5WithTitleActivity
import com.lanrolor.holosens.webkit.vo.H5Request
import core.common.JSON
import timber.log.Timber

suspend fun openH5Action(
	activity: AppCompatActivity,
	json: String,
) {
	try {
		// Logged before parsing, so malformed JSON still shows up in the log.
		Timber.i("openH5=>$json")
		val request = JSON.fromJson<H5Request>(
			json,
			object : TypeToken<H5Request>() {}.type
		)
		val intent = Intent(activity, H5WithTitleActivity::class.java).apply {
			putExtra("request", request)
		}
		// Nothing is sent back to the page, even on success.
		activity.startActivity(intent)
	} catch (e: Exception) {
		Timber.e(e)
	}
}
