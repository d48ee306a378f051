// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served): a dialog on the
// own pickerview_options layout with up to three WheelView lists, each following the one before it;
// 确定 calls the listener with the chosen indexes.
package com.bigkoo.pickerview

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import com.bigkoo.pickerview.databinding.PickerviewOptionsBinding
import com.bigkoo.pickerview.model.IPickerViewData

class OptionsPickerView private constructor(private val builder: Builder) {
    interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    class Builder(val context: Context?, val listener: OnOptionsSelectListener) {
        internal var textColorCenter: Int? = null
        internal var selectOptions = intArrayOf(0, 0, 0)

        fun setTextColorCenter(color: Int) = apply { textColorCenter = color }
        fun setSelectOptions(option1: Int, option2: Int, option3: Int) = apply { selectOptions = intArrayOf(option1, option2, option3) }
        fun build() = OptionsPickerView(this)
    }

    private val context = requireNotNull(builder.context)
    private val binding = PickerviewOptionsBinding.inflate(LayoutInflater.from(context))
    private var options1: List<IPickerViewData> = emptyList()
    private var options2: List<List<IPickerViewData>>? = null
    private var options3: List<List<List<IPickerViewData>>>? = null

    init {
        // The center text color applies here only from Android Q on, because NumberPicker gains
        // setTextColor at API 29. The library's own wheels paint this color on any version.
        builder.textColorCenter?.let { color ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                listOf(binding.options1, binding.options2, binding.options3).forEach { it.textColor = color }
            }
        }
        binding.options1.setOnValueChangedListener { _, _, _ -> fill2(0, 0) }
        binding.options2.setOnValueChangedListener { _, _, _ -> fill3(0) }
    }

    /** The lists of the second and third wheel are given per choice of the wheels before them. */
    fun setPicker(
        options1: List<IPickerViewData>,
        options2: List<List<IPickerViewData>>?,
        options3: List<List<List<IPickerViewData>>>?
    ) {
        this.options1 = options1
        this.options2 = options2
        this.options3 = options3
        binding.options2.visibility = if (options2 == null) View.GONE else View.VISIBLE
        binding.options3.visibility = if (options3 == null) View.GONE else View.VISIBLE
        val (select1, select2, select3) = builder.selectOptions.toList()
        binding.options1.setItems(options1.texts(), select1)
        fill2(select2, select3)
    }

    private fun fill2(select2: Int, select3: Int) {
        binding.options2.setItems(options2?.getOrNull(binding.options1.value).texts(), select2)
        fill3(select3)
    }

    private fun fill3(select3: Int) {
        binding.options3.setItems(options3?.getOrNull(binding.options1.value)?.getOrNull(binding.options2.value).texts(), select3)
    }

    private fun List<IPickerViewData>?.texts() = this?.map { it.getPickerViewText() } ?: emptyList()

    fun show() {
        // By default the library slides its picker in at the bottom of the activity's window. This
        // stub always opens an AlertDialog with 取消 and 确定 buttons instead.
        AlertDialog.Builder(context)
            .setView(binding.root)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                builder.listener.onOptionsSelect(binding.options1.value, binding.options2.value, binding.options3.value, binding.root)
            }
            .show()
    }
}
