// Stand-in for the cn.forward.androids views STextView, RatioImageView and MaskImageView (not served):
// plain TextView / ImageView subclasses, for the Doodle layouts that name them.
package cn.forward.androids.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

class STextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)

class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)

class MaskImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
