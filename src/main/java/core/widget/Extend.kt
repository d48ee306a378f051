/*
 * Shared view helpers: a click listener that drops repeat taps, and ViewBinding construction by
 * reflection through the generated static inflate methods. It also sets up a default toolbar and
 * carries progress messages a ViewModel posts for an activity's progress dialog. The click guard,
 * the progress LiveData and the dialog are each one top-level instance. All views, ViewModels and
 * activities therefore share them.
 */
package core.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import core.widget.dialog.DialogFragmentProgress
import java.util.concurrent.atomic.AtomicInteger

/**带监听事件重复点击*/
fun View.filterRepeatClick(block: (v: View) -> Unit) {
    // One counter is shared by every view, so a click anywhere is dropped until current catches
    // up, 500 ms after the running block returns.
    this.setOnClickListener {
        // The compare-and-set lets one click through and moves clickTime past current, so every
        // later click fails until the delayed reset syncs them again.
        if(clickTime.compareAndSet(current, current + 1)) {
            block(it)
            it.postDelayed({ current = clickTime.get() }, 500)
        }
    }
}
//防抖(连续点击)
var current = 0;
/**
 * Starts equal to current, so the first click passes.
 */
val clickTime = AtomicInteger(current)

/**同步获取ViewGroup bind*/
inline fun <reified VM: ViewBinding> ViewGroup.viewBinding(): Lazy<VM> = lazy {
    // Looks up the generated static inflate(LayoutInflater, ViewGroup) and invokes it with a null
    // receiver; inflation happens on first access of the lazy value.
    val method = VM::class.java.getDeclaredMethod(
        "inflate",
        LayoutInflater::class.java,
        ViewGroup::class.java
    )
    val inflate = method.invoke(null,
        LayoutInflater.from(context), this)
    inflate as VM
}

/**同步获取AppCompatActivity bind*/
inline fun <reified VM: ViewBinding> AppCompatActivity.viewBinding(): Lazy<VM> =
    lazy {
        // The root of the single-argument inflate becomes the activity content, and a toolbar with
        // id toolBar, if present, becomes the action bar.
        val method = VM::class.java.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
        )
        val viewBinding = method.invoke(
            null,
            layoutInflater
        ) as ViewBinding
        setContentView(viewBinding.root)
        findViewById<Toolbar>(R.id.toolBar)?.apply {
            setSelfActionBar(this)
        }
        viewBinding as VM
    }
/**AppCompatActivity 设置默认actionBar*/
fun AppCompatActivity.setSelfActionBar(toolbar: Toolbar) {
    setSupportActionBar(toolbar)
    // The title moves into the custom TextView and the bar's own title is blanked and hidden, so
    // it shows only once.
    toolbar.findViewById<TextView>(R.id.toolBarTitle)?.apply {
        text = supportActionBar?.title
        supportActionBar?.title = ""
    }
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(false)
}

/**反射获取bind*/
inline fun <reified VM: ViewBinding> ViewGroup.createBinding(): VM {
    // attachToParent is false, so the caller must add the returned root to a parent itself.
    val method = VM::class.java.getDeclaredMethod(
        "inflate",
        LayoutInflater::class.java,
        ViewGroup::class.java,
        Boolean::class.java
    )
    val inflate = method.invoke(
        null,
        LayoutInflater.from(this.context),
        this,
        false
    )
    return inflate as VM
}

/**
 * Both delegates are single top-level lazies, so every ViewModel gets the same LiveData and every
 * activity the same dialog instance.
 */
private val progressLiveDataDelegate = lazy { MutableLiveData<String>() }
private val mProgressDialogFragmentDelegate = lazy { DialogFragmentProgress() }

fun ViewModel.showProgress(message : String) {
    // postValue may be called from any thread; observers receive the value on the main thread.
    progressLiveData.postValue(message)
}
fun ViewModel.hideProgress() {
    // Posts null rather than a message to signal hiding.
    progressLiveData.postValue(null)
}

val AppCompatActivity.mProgressDialogFragment by mProgressDialogFragmentDelegate
val ViewModel.progressLiveData by progressLiveDataDelegate
