package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.net.CommonApi
import com.lanrolor.holosens.net.Response

import core.common.JSON

import java.io.File

import timber.log.Timber

suspend fun uploadImageAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    localUrl: String,
    uploadUrl: String,
    folder: String,
    callBack: String?,
    params: String?
) {

    try {
        val result = localUrl.replace("local://", "").let {
            File(it)
        }.takeIf {
            it.exists()
        }?.let {
            CommonApi.compressAndUpload(uploadUrl, folder, it)
        }?.let {
            JSON.fromJson<Response<UploadImageResponse>>(it, object : TypeToken<Response<UploadImageResponse>>() {}.type)
        }?.let {
            JSON.toJson(it)
        } ?: "{\"success\":false,\"code\":0}"
        // Without a callback name the upload still runs, but nothing is reported.
        if (callBack != null) {
            bridge.evaluateCallBackObj(callBack, result, params)
        }
    } catch (e: Exception) {
        // Exceptions are only logged, so the callback never fires in that case.
        Timber.e(e)
    }
}
