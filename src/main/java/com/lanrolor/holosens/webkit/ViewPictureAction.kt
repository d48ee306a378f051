/*
 * Parses a picture-view request and opens ImagePreviewActivity with its image paths and starting
 * position.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.reflect.TypeToken
import com.lanrolor.holosens.activity.ImagePreviewActivity
import com.lanrolor.holosens.webkit.vo.ViewPictureRequest

import core.common.JSON

import timber.log.Timber

fun viewPictureAction(activity: AppCompatActivity, request: String) {
    // Failures in parsing or in starting the activity are only logged.
    try {
        JSON.fromJson<ViewPictureRequest>(request, object : TypeToken<ViewPictureRequest>() {}.type).let {
            val position = it.current
            val images = it.images.map { image ->
                image.replace("local://", "")
            }.toTypedArray()
            // An empty list opens nothing, and current is passed on without a range check.
            if (images.isEmpty()) return
            val intent = Intent(activity, ImagePreviewActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("images", images)
            activity.startActivity(intent)
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
