// Stand-in for GalleryFinal's CropImageView (not served): a plain ImageView, without the crop frame.
package cn.finalteam.galleryfinal.widget.crop

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
