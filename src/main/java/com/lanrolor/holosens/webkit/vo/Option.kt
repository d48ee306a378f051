/*
 * Node of a picker option tree: an id, the text the picker displays, and optional child options
 * for the next level.
 */
package com.lanrolor.holosens.webkit.vo

import com.bigkoo.pickerview.model.IPickerViewData

class Option(var id: String, var text: String, var childs: List<Option>?) : IPickerViewData {

    override fun getPickerViewText(): String {
        return text
    }
}
