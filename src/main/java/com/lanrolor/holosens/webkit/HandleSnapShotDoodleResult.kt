/*
 * Turns the result of a snapshot-and-doodle activity into a JavaScript callback. The returned
 * image file is uploaded through CommonApi.compressAndUpload, and the server reply is parsed and
 * written back out as JSON. The page's callback then receives that JSON along with the request id.
 * A non-OK result, a missing file or a null upload reply sends JavaScriptBridge.DOODLE_ERROR
 * instead.
 */
package com.lanrolor.holosens.webkit

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.net.CommonApi
import com.lanrolor.holosens.net.Response
import com.lanrolor.holosens.net.ServerFile
import core.common.JSON
import java.io.File
import timber.log.Timber

suspend fun AppCompatActivity.handleSnapShotDoodleResult(
    call: SnapShotDoodleRequest,
    bridge: JavaScriptBridge,
    resultCode: Int, data: Intent?,
) {
    try {
        try {
            // Any null in this chain (no extra, file absent, no upload reply) falls through to
            // DOODLE_ERROR.
            val result = (if (resultCode == Activity.RESULT_OK) data?.getStringExtra("key_image_path")
                ?.let(::File)
                ?.takeIf { it.exists() }
                ?.also { Timber.e("snapShotAndDoodle onActivityResult->${it.absolutePath}") }
                ?.run {
                    CommonApi.compressAndUpload(call.uploadUrl, call.folder, this)
                        ?.let { JSON.fromJson<Response<List<ServerFile>>>(it, object : TypeToken<Response<List<ServerFile>>>() {}.type) }
                        ?.let(JSON::toJson)
                }
            else null) ?: JavaScriptBridge.DOODLE_ERROR
            ("${call.callBack}(${Gson().toJson(result)},${call.id})").toScript()
                .also { Timber.i("evaluateCallBack $it") }
                .apply {
                    bridge.mWebView?.evaluateJavascript(this, null)
                }
        } catch (e: Exception) {
            Timber.e(e)
            AppApplication.toast("上传图片失败!")
            // The page still gets its answer: the fixed failure JSON.
            bridge.mWebView?.evaluateJavascript("${call.callBack}(${Gson().toJson(JavaScriptBridge.DOODLE_ERROR)},${call.id})".toScript(), null)
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
