/*
 * Parses a Location from the page's JSON and opens the Baidu map screen with it. It then suspends
 * until that screen returns and sends the returned Location back as JSON.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import core.baidu.map.ui.ActivityBaiDuMap
import core.baidu.map.vo.Location
import core.common.JSON
import core.request.getResultData
import core.request.requestIntent
import timber.log.Timber


suspend fun openBaiduMapAction(
	activity: AppCompatActivity,
	bridge: JavaScriptBridge,
	data: String
) {
	try {
		// Malformed JSON throws here into the catch, before any screen opens.
		val location = JSON.fromJson<Location>(
			data,
			object : TypeToken<Location>() {}.type
		)
		val intent = Intent(activity, ActivityBaiDuMap::class.java).apply {
			putExtra("data", location)
		}
		// 打開百度地圖界面並等待返回結果
		val resp: Location? = activity.requestIntent(intent).getResultData()
		if (resp != null) {
			// The callback name comes from the returned Location, not from a parameter, so no
			// result or an empty name means nothing is sent.
			if (!resp.callback.isNullOrEmpty()) {
				bridge.evaluateCallBack(resp.callback!!, JSON.toJson(resp))
			}
		}
	} catch (e: Exception) {
		Timber.e(e)
	}
}
