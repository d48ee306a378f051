// Stand-in for GalleryFinal's PhotoView (not served): a plain ImageView, without the zoom gestures.
package cn.finalteam.galleryfinal.widget.zoonview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
