/*
 * Serves the gallery picker's image loading through the app's Glide API, reading each picture from
 * a local file path.
 */
package com.lanrolor.holosens

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.ImageView
import cn.finalteam.galleryfinal.ImageLoader
import java.io.File

/** GalleryFinal's picture loader on Glide. */
class GlideImageLoader : ImageLoader {
    /**
     * defaultDrawable is shown while loading and again if the file fails to load, and the picture
     * is sized to width by height.
     */
    override fun displayImage(activity: Activity, path: String, imageView: ImageView, defaultDrawable: Drawable?, width: Int, height: Int) {
        GlideApp.with(activity).load(File(path)).placeholder(defaultDrawable).error(defaultDrawable)
            .override(width, height).into(imageView)
    }
}
