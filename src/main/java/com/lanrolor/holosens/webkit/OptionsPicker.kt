/*
 * Shows an option wheel of one to three levels for a web page and sends the picked entries back
 * through the bridge callback. show rebuilds three parallel lists from the request tree and finds
 * the preselected indexes by id. It then builds the picker with those indexes. The selection
 * listener reads the same lists at the returned positions to build the reply, so the lists must
 * stay unchanged while the picker is open.
 */
package com.lanrolor.holosens.webkit

import android.graphics.Color
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.lanrolor.holosens.webkit.vo.Option
import com.lanrolor.holosens.webkit.vo.SelectorRequest

import core.common.JSON

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import androidx.lifecycle.lifecycleScope

import timber.log.Timber

class OptionsPicker(private val mJavaScriptBridge: JavaScriptBridge) {
    /**
     * These are parallel lists: options2Items[i] holds the children of options1Items[i], and
     * options3Items[i][j] holds the children of options2Items[i][j]. A level that is not used is
     * stored as empty lists and is never skipped, so the indexes always line up.
     */
    val options1Items = arrayListOf<Option>()
    val options2Items = arrayListOf<ArrayList<Option>>()
    val options3Items = arrayListOf<ArrayList<ArrayList<Option>>>()

    private var select1: Int = 0
    private var select2: Int = 0
    private var select3: Int = 0

    fun show(data: SelectorRequest) {
        // With no selection, the three empty strings are compared against ids, and with no match
        // every index stays at 0.
        val selected = if (data.selected.isNullOrEmpty()) {
            arrayOf("", "", "")
        } else {
            data.selected
        }
        options1Items.clear()
        options2Items.clear()
        options3Items.clear()
        // No match in this call's data leaves the first items selected, not an earlier call's.
        select1 = 0
        select2 = 0
        select3 = 0
        var i1 = 0
        data.data.forEach {
            val options2Items0 = arrayListOf<Option>()
            val options3Items0 = arrayListOf<ArrayList<Option>>()
            // Each level keeps the position of its last id match. For example, at level 2,
            // selected ["A","y",""] with A's children [x, y] gives select1 = A's index and select2
            // = 1.
            if (selected[0] == it.id) {
                select1 = i1
            }
            if (data.level >= 2) {
                var i2 = 0
                it.childs?.forEach { child ->
                    if (selected[1] == child.id) {
                        select2 = i2
                    }
                    val options2 = arrayListOf<Option>()
                    if (data.level >= 3) {
                        var i3 = 0
                        child.childs?.forEach { child2 ->
                            if (selected[2] == child2.id) {
                                select3 = i3
                            }
                            options2.add(child2)
                            i3++
                        }
                    }
                    // The child and its list of third-level options are added together, so at
                    // level 2 each child gets an empty list.
                    options2Items0.add(child)
                    options3Items0.add(options2)
                    i2++
                }
            }
            options1Items.add(it)
            options2Items.add(options2Items0)
            options3Items.add(options3Items0)
            i1++
        }

        val pickerView = OptionsPickerView.Builder(
            mJavaScriptBridge.mActivity,
            object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    //返回的分别是三个级别的选中位置
                    val result = arrayListOf<Option>()
                    // An empty inner list marks a level that is not used, so a level-1 picker
                    // returns one entry and a level-2 picker returns two.
                    if (options1Items.isNotEmpty()) {
                        val option = options1Items[options1]
                        result.add(Option(option.id, option.text, null))
                    }
                    if (options2Items.isNotEmpty() && options2Items[options1].isNotEmpty()) {
                        val option = options2Items[options1][options2]
                        result.add(Option(option.id, option.text, null))
                    }
                    if (options3Items.isNotEmpty() && options3Items[options1].isNotEmpty()
                        && options3Items[options1][options2].isNotEmpty()
                    ) {
                        val option = options3Items[options1][options2][options3]
                        result.add(Option(option.id, option.text, null))
                    }
                    // The reply is posted on the main dispatcher. With no activity, nothing is
                    // sent, and evaluation errors are only logged.
                    mJavaScriptBridge.mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                        try {
                            mJavaScriptBridge.evaluateCallBack(data.callback, JSON.toJson(result))
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
            })
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setSelectOptions(select1, select2, select3)
            .build()
        // Any level other than 1 or 2 shows three wheels, but below level 2 the deeper lists are
        // empty.
        when (data.level) {
            1 -> {
                pickerView.setPicker(options1Items, null, null)
            }
            2 -> {
                pickerView.setPicker(options1Items, options2Items, null)
            }
            else -> {
                pickerView.setPicker(options1Items, options2Items, options3Items)
            }
        }
        pickerView.show()
    }
}
