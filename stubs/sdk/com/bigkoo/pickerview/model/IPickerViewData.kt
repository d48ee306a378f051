// Stand-in for Android-PickerView's IPickerViewData (com.bigkoo.pickerview, not served): an option's text.
package com.bigkoo.pickerview.model

interface IPickerViewData {
    fun getPickerViewText(): String
}
