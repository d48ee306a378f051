// Stand-in for Android-PickerView's WheelView (com.bigkoo.pickerview, not served): Android's NumberPicker
// wheel over a list of texts; its value is the chosen index.
package com.bigkoo.pickerview.lib

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {
    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    /** Shows [items] (one empty row when there are none) and selects [selected], kept within range. */
    fun setItems(items: List<String>, selected: Int) {
        displayedValues = null
        minValue = 0
        maxValue = maxOf(items.size - 1, 0)
        displayedValues = if (items.isEmpty()) arrayOf("") else items.toTypedArray()
        wrapSelectorWheel = false
        value = selected.coerceIn(0, maxValue)
    }
}
