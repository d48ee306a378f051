/*
 * Lets implementers expose their ViewBinding of type VM as mBinding.
 */
package core.widget

import androidx.viewbinding.ViewBinding

interface IViewBinding<VM: ViewBinding> {
    val mBinding: VM
}
