/*
 * Binds one search-result row: apply stores the item and fills the name and value text views from
 * it.
 */
package core.baidu.map.ui.viewholder

import androidx.recyclerview.widget.RecyclerView

import core.baidu.map.databinding.ItemLayoutMapSearchBinding
import core.baidu.map.vo.NameValuePoi

class ViewHolderPoi(
    private val mBinding: ItemLayoutMapSearchBinding
) :
    RecyclerView.ViewHolder(mBinding.root) {

    var mData: NameValuePoi? = null
        private set

    /**
     * Null data is kept as mData and blanks both text views, so no text from a previously bound
     * row remains.
     */
    fun apply(data: NameValuePoi?) {
        this.mData = data
        mBinding.name.text = mData?.getName() ?: ""
        mBinding.value.text = mData?.getValue() ?: ""
    }
}
