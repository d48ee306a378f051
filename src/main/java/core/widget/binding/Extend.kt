/*
 * Supplies a lazy binding for BindingFragment that, on first access, calls the binding class's
 * static inflate method found by reflection, using the container stored in onCreateView.
 */
package core.widget.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * 反射调用 ViewBinding 类中的 inflate(LayoutInflater, ViewGroup, Boolean) 方法，不附加到父布局
 */
inline fun <reified VM : ViewBinding> BindingFragment<VM>.viewBinding() = lazy {
    // Throws if read before onCreateView runs, or when the fragment was added without a container.
    val container = mContainer!!
    VM::class.java.getDeclaredMethod(
        "inflate",
        LayoutInflater::class.java,
        ViewGroup::class.java,
        Boolean::class.java
    ).invoke(
        null, LayoutInflater.from(container.context), container, false
    ) as VM
}
