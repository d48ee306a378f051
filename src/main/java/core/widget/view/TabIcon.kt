/*
 * Builds a clickable tab from an inflated icon, a name label and a badge. The constructor reads
 * the TabIcon attributes and turns the normal and activated drawables and colours into state lists
 * keyed on state_activated. Because a ViewGroup passes its activated state down to its children,
 * activating the tab switches both the icon and the text colour. setBadge later updates the badge
 * text and visibility.
 */
package core.widget.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import core.widget.R
import core.widget.databinding.WidgetTabIconBinding

/**
 * @Description Tab视图
 */
class TabIcon(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The first access inflates the layout into this view. The init block triggers it only when
     * attrs is non-null; otherwise the first setBadge call does.
     */
    private val binding by lazy { WidgetTabIconBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * Delegates with a default style of 0.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    init {
        isClickable = true
        isFocusable = true
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.TabIcon)
            var colorNormal: Int = Color.WHITE //普通状态字体颜色
            var colorActivated: Int = Color.WHITE //激活状态字体颜色
            var drawableNormal: Drawable? = null //普通状态背景
            var drawableActivated: Drawable? = null //激活状态背景
            var name: String? = null //tab名称
            // getIndex visits only the attributes that are actually set, so any attribute left out
            // keeps WHITE or null.
            for (i in 0 until typedArray.indexCount) {
                val attr = typedArray.getIndex(i)
                if (attr == R.styleable.TabIcon_tabColorActivated) {
                    colorActivated = typedArray.getColor(attr, Color.WHITE)
                } else if (attr == R.styleable.TabIcon_tabColorNormal) {
                    colorNormal = typedArray.getColor(attr, Color.WHITE)
                } else if (attr == R.styleable.TabIcon_tabName) {
                    name = typedArray.getString(attr)
                } else if (attr == R.styleable.TabIcon_tabIconActivated) {
                    drawableActivated = typedArray.getDrawable(attr)
                } else if (attr == R.styleable.TabIcon_tabIconNormal) {
                    drawableNormal = typedArray.getDrawable(attr)
                }
            }
            // All values are already read, so the TypedArray can be returned to the pool here.
            typedArray.recycle()
            //创建背景
            val drawable = StateListDrawable()
            // If only one drawable is given, the other state has no entry, and the icon shows
            // nothing in that state.
            drawableNormal?.also { normal ->
                drawable.addState(intArrayOf(-android.R.attr.state_activated), normal) // 普通状态
            }
            drawableActivated?.also { activated ->
                drawable.addState(intArrayOf(android.R.attr.state_activated), activated) // 激活状态
            }
            // Assigned even when both drawables are null, which gives an empty StateListDrawable.
            binding.tabIcon.background = drawable
            //设置名称
            name?.also { n ->
                binding.tabName.text = n
            }
            //设置字体颜色
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_activated),
                intArrayOf(android.R.attr.state_activated)
            )
            // The colour order must match the states array: normal first, then activated.
            val textColors = intArrayOf(colorNormal, colorActivated)
            binding.tabName.setTextColor(ColorStateList(states, textColors))
        }
    }

    /**
     * 设置角标消息提示数量
     * @param badge 消息数量
     */
    fun setBadge(badge: Int) {
        // Zero or a negative count hides the badge with INVISIBLE, so the badge keeps its layout
        // space.
        if (badge <= 0) {
            binding.tabBadge.text = "0"
            binding.tabBadge.visibility = INVISIBLE
        } else if (badge <= 99) {
            binding.tabBadge.visibility = VISIBLE
            binding.tabBadge.text = badge.toString()
        } else {
            binding.tabBadge.visibility = VISIBLE
            // Counts above 99, for example 150, show the badge_default string instead of the
            // number.
            binding.tabBadge.setText(R.string.badge_default)
        }
    }

}
