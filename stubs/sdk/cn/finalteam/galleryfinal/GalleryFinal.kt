// Stand-in for GalleryFinal (cn.finalteam.galleryfinal, not served): openGallerySingle and openCamera
// hand on to Android's picker (ACTION_PICK image/*) and camera (ACTION_IMAGE_CAPTURE) through the
// window-less PickActivity, and give the callback a PhotoInfo with the picture's file path.
package cn.finalteam.galleryfinal

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import cn.finalteam.galleryfinal.model.PhotoInfo
import java.io.File

object GalleryFinal {
    interface OnHanlderResultCallback {
        fun onHanlderSuccess(reqeustCode: Int, resultList: MutableList<PhotoInfo>?)
        fun onHanlderFailure(requestCode: Int, errorMsg: String?)
    }

    private var coreConfig: CoreConfig? = null

    /** The callback of the picker or camera that is open (one at a time). */
    private var pending: OnHanlderResultCallback? = null

    @JvmStatic
    fun init(config: CoreConfig) {
        coreConfig = config
    }

    @JvmStatic
    fun openGallerySingle(requestCode: Int, config: FunctionConfig?, callback: OnHanlderResultCallback) {
        open(requestCode, Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), null, callback)
    }

    /** The camera writes the picture through the app's FileProvider (authority `<package>.fileprovider`). */
    @JvmStatic
    fun openCamera(requestCode: Int, config: FunctionConfig?, callback: OnHanlderResultCallback) {
        val context = coreConfig?.context ?: return callback.onHanlderFailure(requestCode, "GalleryFinal.init was not called")
        val file = newFile(context)
        val output = try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: IllegalArgumentException) {
            return callback.onHanlderFailure(requestCode, e.message)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        open(requestCode, intent, file, callback)
    }

    private fun open(requestCode: Int, intent: Intent, output: File?, callback: OnHanlderResultCallback) {
        val context = coreConfig?.context ?: return callback.onHanlderFailure(requestCode, "GalleryFinal.init was not called")
        pending = callback
        context.startActivity(
            Intent(context, PickActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PickActivity.REQUEST_CODE, requestCode)
                .putExtra(PickActivity.INTENT, intent)
                .putExtra(PickActivity.OUTPUT, output?.absolutePath)
        )
    }

    /** PickActivity's answer: the camera's [output] file, or the picked picture copied to a file. */
    internal fun deliver(context: Context, requestCode: Int, result: ActivityResult, output: String?) {
        val callback = pending ?: return
        pending = null
        val file = if (result.resultCode != Activity.RESULT_OK) null else try {
            if (output != null) File(output).takeIf { it.length() > 0 } else result.data?.data?.let { copyToFile(context, it) }
        } catch (e: Exception) {
            null
        }
        if (file != null) {
            callback.onHanlderSuccess(requestCode, mutableListOf(PhotoInfo(file.absolutePath)))
        } else {
            callback.onHanlderFailure(requestCode, if (result.resultCode == Activity.RESULT_OK) "no picture" else "cancelled")
        }
    }

    private fun newFile(context: Context): File {
        val folder = coreConfig?.takePhotoFolder ?: context.cacheDir
        folder.mkdirs()
        return File(folder, "IMG_${System.currentTimeMillis()}.jpg")
    }

    /** A file: Uri is the file itself; other pictures are copied into the photo folder. */
    private fun copyToFile(context: Context, uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path?.let(::File)
        val file = newFile(context)
        context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
        return file
    }
}
