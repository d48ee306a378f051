/*
 * Extension helpers that let native code and the WebView page talk to each other. Calls into the
 * page are built as "javascript:" strings. evaluateCallBackObj turns Kotlin arguments into script
 * literals and runs the call on the main thread, unless the bridge is recycled. getUploadImgUrl
 * suspends until the page returns its value. The notify functions launch in the activity's
 * lifecycleScope and log failures. The file also opens the doodle editor, compresses images and
 * writes QR images, with file work done on the IO dispatcher.
 */
package com.lanrolor.holosens.webkit

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.hzw.doodle.DoodleParams
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.activity.XDoodleDialogFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import core.common.JSON
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import top.zibin.luban.SelfEngine

/**
 * Suspends on the main thread until the page's getUploadImgUrl() result arrives. That result comes
 * back as JSON text, for example "\"a.png\"" becomes a.png. Returns null when the bridge is
 * recycled or the result cannot be parsed as a string.
 */
internal suspend fun JavaScriptBridge.getUploadImgUrl(): String? = withContext(Dispatchers.Main) {
    if (recycled) {
        return@withContext null
    }
    suspendCancellableCoroutine { continuation ->
        "getUploadImgUrl()".toScript().let { script ->
            mWebView?.evaluateJavascript(script) {
                mActivity?.lifecycleScope?.launch {
                    try {
                        val t = JSON.fromJson<String?>(it, (object : TypeToken<String?>() {}).type)
                        // Resumes only while the caller is still waiting, so a cancelled request
                        // is left alone.
                        if (continuation.isActive) {
                            continuation.resume(t)
                        }
                    } catch (exc: Exception) {
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }
                }
            }
        }
    }
}


/**
 * Shows the doodle dialog for the image at path, full screen with red paint and scalable items.
 * The dialog holds a reference to this bridge. Nothing happens when there is no activity.
 */
internal suspend fun JavaScriptBridge.startDoodleActivity(path: String) =
    withContext(Dispatchers.Main) {
        mActivity?.let { activity ->
            val params = DoodleParams().also {
                it.mIsFullScreen = true
                //设置图片路径
                it.mImagePath = path
                // 画笔颜色
                it.mPaintColor = Color.RED
                // 默认支持缩放item
                it.mSupportScaleItem = true
            }
            val doodleDialogFragment = XDoodleDialogFragment()
            doodleDialogFragment.mJavaScriptBridge = this@startDoodleActivity
            val bundle = Bundle().also {
                // The dialog reads the params from its arguments under key_doodle_params.
                it.putParcelable("key_doodle_params", params)
            }
            doodleDialogFragment.arguments = bundle
            doodleDialogFragment.show(activity.supportFragmentManager, "doodle")
        }
    }


/**
 * Runs SelfEngine with argument 60 on the IO dispatcher. The output is a file named temp_ plus the
 * source name, placed in the source's directory.
 */
private suspend fun compressFile(src: File) = withContext(Dispatchers.IO) {
    SelfEngine(
        src.absolutePath,
        File(src.parent, "temp_${src.name}")
    ).compress(60)
}


/**
 * 生成二维码图片
 */
internal suspend fun createQrCodeFile(parent: File, contents: String): File? = withContext(Dispatchers.IO) {
    Timber.i("decodeFileFrom-> ${parent.absolutePath}")
    Timber.i("decodeFileFrom-> $contents")
    var bitmap: Bitmap? = null
    var result: File? = null
    try {
        // Creates the parent directory if it is missing, then saves a 500x500 QR bitmap as a JPEG
        // named after the current millis. Returns null if the directory cannot be made or writing
        // throws.
        if (parent.exists() || parent.mkdirs()) {
            bitmap = CodeUtils.createImage(contents, 500, 500, null)
            val file = File(parent, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { outputStream ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }
            result = file
        }
    } catch (exc: Exception) {
        exc.printStackTrace()
    } finally {
        // The bitmap is recycled whether or not saving succeeded, since only the file is returned.
        bitmap?.recycle()
    }
    result
}

/**
 * For example, "f(1)" becomes "javascript:f(1)".
 */
internal fun String.toScript() = "javascript:$this"

/**
 * Text that parses as JSON is re-serialized, so {"a":1} stays an object literal. Anything else is
 * wrapped as a quoted JSON string.
 */
private fun String.toScriptArgument(): String = try {
    JsonParser().parse(this).toString()
} catch (exc: Exception) {
    JsonPrimitive(this).toString()
}

/**
 * Builds and runs functionName(args) without waiting for a result. For example, ("f", null, "x",
 * 2) gives javascript:f(undefined,"x",2).
 */
internal suspend fun JavaScriptBridge.evaluateCallBackObj(functionName: String, vararg params: Any?): Unit =
    withContext(Dispatchers.Main) {
        if (recycled) {
            return@withContext
        }
        val sb = StringBuilder()
        for (i in params) {
            // Adds a comma before every argument except the first.
            if (sb.isNotEmpty()) {
                sb.append(",")
            }
            when (i) {
                null -> {
                    sb.append("undefined")
                }
                is String -> {
                    sb.append(i.toScriptArgument())
                }
                else -> {
                    // Other values use toString, so numbers and booleans appear as plain literals.
                    sb.append(i)
                }
            }
        }
        "$functionName($sb)".toScript().also {
            Timber.i("evaluateCallBack $it")
            mWebView?.evaluateJavascript(it, null)
        }
    }

fun JavaScriptBridge.notifyOrganizationChange() {
    mActivity?.let { activity ->
        activity.lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Sets userInfoChange to 1 before calling the page's AddressUpdata. Exceptions are
                // logged, not rethrown.
                setStorage("userInfoChange", "1")
                evaluateCallBackObj("AddressUpdata")
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}

fun JavaScriptBridge.notifyMessageChange(data: String) {
    mActivity?.let { activity ->
        activity.lifecycleScope.launch(Dispatchers.Main) {
            try {
                // data goes through toScriptArgument, so JSON text arrives as a value and plain
                // text as a string.
                evaluateCallBackObj("acceptMessage", data)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}

fun JavaScriptBridge.notifyTopicChange(data: String) {
    mActivity?.let { activity ->
        activity.lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Same path as notifyMessageChange, but calls topicUserUpdata.
                evaluateCallBackObj("topicUserUpdata", data)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
