// Stand-in for GalleryFinal's CoreConfig, FunctionConfig, ThemeConfig, ImageLoader and
// PauseOnScrollListener (not served): the configuration that AppApplication and GalleryHelper build.
package cn.finalteam.galleryfinal

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.AbsListView
import android.widget.ImageView
import java.io.File

/** Loads a picture into one of the picker's image views. */
interface ImageLoader {
    fun displayImage(activity: Activity, path: String, imageView: ImageView, defaultDrawable: Drawable?, width: Int, height: Int)
}

/** Pauses image loading while a list scrolls (or flings) and resumes it when the list rests. */
abstract class PauseOnScrollListener(private val pauseOnScroll: Boolean, private val pauseOnFling: Boolean) :
    AbsListView.OnScrollListener {
    abstract fun pause(context: Context)
    abstract fun resume(context: Context)

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        when (scrollState) {
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> resume(view.context)
            AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> if (pauseOnScroll) pause(view.context)
            AbsListView.OnScrollListener.SCROLL_STATE_FLING -> if (pauseOnFling) pause(view.context)
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
}

/** Colours of GalleryFinal's own screens; the stand-in hands picking to the system, which has its own. */
class ThemeConfig private constructor() {
    class Builder {
        fun setTitleBarBgColor(color: Int) = this
        fun setFabNornalColor(color: Int) = this
        fun setFabPressedColor(color: Int) = this
        fun setCheckSelectedColor(color: Int) = this
        fun setCropControlColor(color: Int) = this
        fun build() = ThemeConfig()
    }
}

/** Crop, rotate, edit and preview options: the system picker and camera offer none, so they are not applied. */
class FunctionConfig private constructor() {
    class Builder {
        fun setEnableCamera(enable: Boolean) = this
        fun setEnableCrop(enable: Boolean) = this
        fun setEnableRotate(enable: Boolean) = this
        fun setEnablePreview(enable: Boolean) = this
        fun setEnableEdit(enable: Boolean) = this
        fun setForceCrop(force: Boolean) = this
        fun setForceCropEdit(force: Boolean) = this
        fun setCropFactor(factor: Float) = this
        fun build() = FunctionConfig()
    }
}

/**
 * The application context, and the folder that taken and picked pictures are written to. The image
 * loader and the scroll listener serve GalleryFinal's own picture grid, which the stand-in does not have.
 */
class CoreConfig private constructor(val context: Context, val takePhotoFolder: File?) {
    class Builder(private val context: Context, imageLoader: ImageLoader, themeConfig: ThemeConfig) {
        private var takePhotoFolder: File? = null

        fun setTakePhotoFolder(folder: File?) = apply { takePhotoFolder = folder }
        fun setEditPhotoCacheFolder(folder: File?) = this
        fun setPauseOnScrollListener(listener: PauseOnScrollListener) = this
        fun build() = CoreConfig(context.applicationContext, takePhotoFolder)
    }
}
