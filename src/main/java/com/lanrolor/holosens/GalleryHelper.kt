/*
 * Opens the GalleryFinal camera or single-image picker once the runtime permission it needs is
 * held. open stores the activity, mode, crop factor and callback, then calls openInner, which
 * builds the picker config and either launches the picker or requests the missing permission. The
 * host activity must pass its permission results to onRequestPermissionsResult. That method runs
 * openInner again without requesting, so a permission that is still missing is reported by toast.
 * open must run first, because the lateinit fields are set only there.
 */
package com.lanrolor.holosens

import android.Manifest
import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal

import timber.log.Timber

class GalleryHelper {

    companion object {
        /**
         * Request codes for GalleryFinal and requestPermissions; only the two permission codes are
         * matched in onRequestPermissionsResult.
         */
        const val REQUEST_CODE_CAMERA = 6000
        const val REQUEST_CODE_GALLERY = 6001
        const val REQUEST_CAMERA_ACCESS_PERMISSION = 6002
        const val REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION = 6003
    }

    private lateinit var mActivity: AppCompatActivity
    private var mCamera: Boolean = false
    /**
     * Crop factor; zero or less turns off crop, rotate, preview and edit.
     */
    private var mFactor: Float = 0F

    private lateinit var mCallback: GalleryFinal.OnHanlderResultCallback

    fun open(activity: AppCompatActivity, isCamera: Boolean, factor: Float, callback: GalleryFinal.OnHanlderResultCallback) {
        mActivity = activity
        mCamera = isCamera
        mCallback = callback
        mFactor = factor
        openInner(true)
    }

    /**
     * When isCheck is true, a missing permission is requested. When it is false, on the retry
     * after the dialog, it is reported by toast instead, so each open asks the user at most once.
     */
    private fun openInner(isCheck: Boolean) {
        // The picker's own camera button is off; camera mode goes through openCamera instead.
        val builder = FunctionConfig.Builder().setEnableCamera(false)

        // For example, factor 0 returns the chosen image unedited, while factor 1.5 forces a crop
        // using 1.5.
        if (mFactor <= 0) {
            builder
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setEnablePreview(false)
                .setEnableEdit(false)
                .setForceCrop(false)
                .setForceCropEdit(false)
        } else {
            builder.setEnableCrop(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .setEnableEdit(true)
                .setForceCrop(true)
                .setForceCropEdit(false)
                .setCropFactor(mFactor)
        }

        val config = builder.build()

        // 摄像头
        if (mCamera) {
            val cameraPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)

            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (isCheck) {
                    ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_ACCESS_PERMISSION)
                } else {
                    AppApplication.toast("摄像头权限拒绝!")
                }
                // No picker opens here; the flow continues from onRequestPermissionsResult.
                return
            }
            GalleryFinal.openCamera(REQUEST_CODE_CAMERA, config, mCallback)

        } else {
            // 相册
            val storagePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                if (isCheck) {
                    ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION)
                } else {
                    AppApplication.toast("存储权限拒绝!")
                }
                return
            }
            GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, config, mCallback)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        Timber.i("$requestCode $REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION  $REQUEST_CAMERA_ACCESS_PERMISSION")

        // Other codes return false so the caller can handle them; the grant is judged by openInner
        // rechecking the permission.
        if (requestCode != REQUEST_WRITE_EXTERNAL_STORAGE_ACCESS_PERMISSION && requestCode != REQUEST_CAMERA_ACCESS_PERMISSION) return false

        openInner(false)
        return true
    }
}
