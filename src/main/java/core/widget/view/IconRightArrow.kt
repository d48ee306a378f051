/*
 * Clickable row showing an optional icon and a name over a fixed background, with its children
 * from a view binding. The constructor reads the icon, name and textSize attributes. A missing
 * icon hides the icon view and removes the name's start margin. A text size is applied in pixels
 * only when it is positive. setName changes the name afterwards and ignores null.
 */
package core.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import core.widget.R
import core.widget.viewBinding
import core.widget.databinding.WidgetIconRightArrowBinding

class IconRightArrow(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    // 反射调用 inflate(LayoutInflater, ViewGroup)，布局直接附加到当前 View
    private val binding by viewBinding<WidgetIconRightArrowBinding>()

    /**
     * binding is declared above this block so its delegate already exists when init reads it;
     * moving it below would make init fail.
     */
    init {
        isClickable = true
        isFocusable = true
        attrs?.let {
            val attr = context.obtainStyledAttributes(it, R.styleable.IconRightArrow)
            var name: String? = null
            var icon: Drawable? = null
            var textSize: Int? = null
            val count = attr.indexCount
            var index = 0
            // Only attributes actually set are visited through indexCount and getIndex, so unset
            // ones keep their null defaults.
            while (index < count) {
                when (val subIndex = attr.getIndex(index)) {
                    R.styleable.IconRightArrow_icon -> icon = attr.getDrawable(subIndex)
                    R.styleable.IconRightArrow_name -> name = attr.getString(subIndex)
                    R.styleable.IconRightArrow_textSize -> textSize =
                        attr.getDimensionPixelSize(subIndex, -1)
                }
                index++
            }
            // Recycled as soon as all values are read, before the binding is touched.
            attr.recycle()
            if (icon == null) {
                binding.iconView.visibility = View.GONE
                (binding.nameView.layoutParams as LayoutParams).marginStart = 0
            } else {
                binding.iconView.setImageDrawable(icon)
            }
            name?.let {
                binding.nameView.text = it
            }
            // A zero or negative size is ignored and the layout's own text size stays.
            if (textSize != null && textSize > 0) {
                binding.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            }
        }
        // Applied after attributes are read, so it replaces any background given in XML.
        setBackgroundResource(R.drawable.ic_right_arrow_bg)
    }

    fun setName(txt: String?) {
        txt?.let {
            binding.nameView.text = txt
        }
    }

}
