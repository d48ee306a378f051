/*
 * Uploads the files the page lists and sends the server's reply, as JSON, to the page's callback.
 * Path parsing runs on the Default dispatcher before MessageClient.uploadFile is called.
 */
package com.lanrolor.holosens.webkit

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.reflect.TypeToken
import core.common.JSON
import core.serve.client.MessageClient
import core.serve.client.uploadFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/** 上传文件到文件服务器 */
internal suspend fun uploadFileAction(
    activity: AppCompatActivity,
    bridge: JavaScriptBridge,
    paths: String,
    callBack: String
) {
    try {
        /** 将 Js 得到的文件 uri 转换回系统路径 */
        val list = withContext(Dispatchers.Default) {
            val l = mutableListOf<String>()
            val type = object : TypeToken<List<String>>() {}.type
            // A malformed array throws and is caught below, where the page still gets an answer.
            val files = JSON.fromJson<List<String>>(paths, type)
            for (path in files) {
                l.add(path.replace("local://", ""))
            }
            l
        }
        val res = MessageClient.uploadFile(list)
        bridge.evaluateCallBackObj(callBack, JSON.toJson(res))
    } catch (e: Exception) {
        Timber.e(e)
        // The page still gets its answer: null, as a failed upload gives.
        bridge.evaluateCallBackObj(callBack, JSON.toJson(null))
    }
}
