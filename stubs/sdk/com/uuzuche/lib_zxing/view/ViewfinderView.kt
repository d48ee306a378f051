// Stand-in for lib_zxing's ViewfinderView (not served): a plain View over the camera preview.
package com.uuzuche.lib_zxing.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class ViewfinderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
