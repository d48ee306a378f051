/*
 * Base fragment whose view is the root of a binding supplied by the subclass through mBinding.
 * onCreateView records the container before reading mBinding, so a lazily built binding can
 * inflate against it. onViewCreated then looks up a toolbar by id. If one is found inside an
 * AppCompatActivity, it becomes the support action bar with its own title view, an up arrow and
 * the default title hidden. A title set before that point is held and shown once the title view is
 * found.
 */
package core.widget.binding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import core.widget.IViewBinding
import core.widget.R
import timber.log.Timber

abstract class BindingFragment<VM : ViewBinding> : Fragment(), IViewBinding<VM> {
    private var toolbar: Toolbar? = null
    private var actionBarTitle: TextView? = null
    private var title: String? = null
    var mContainer: ViewGroup? = null
    var actionBar: ActionBar? = null

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must stay before reading mBinding: the viewBinding() delegate dereferences mContainer
        // with !!, so swapping these lines throws on first access.
        mContainer = container
        return mBinding.root
    }

    /**
     * Options-menu participation is turned on here; without it onOptionsItemSelected would not
     * receive the up arrow's home item.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        //去使用actionBar
        setHasOptionsMenu(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e(" onDestroy")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar = view.findViewById(R.id.toolBar)
        setSupportActionBar(toolbar)
    }

    private fun setSupportActionBar(toolbar: Toolbar?) {
        // Layouts without a toolBar view leave the activity's action bar untouched and actionBar
        // stays null.
        if (toolbar == null) return
        val activity = this.activity
        if (activity is AppCompatActivity) {
            activity.setSupportActionBar(toolbar)
            actionBar = activity.supportActionBar
            actionBarTitle = toolbar.findViewById(R.id.toolBarTitle)
            // Shows any title stored by setTitle before the toolbar existed; otherwise the title
            // view is cleared.
            actionBarTitle?.text = title ?: ""
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    fun setTitle(title: String?) {
        // A null title becomes an empty string. Before onViewCreated binds the title view, the
        // text is kept in title, which the binding then shows.
        this.title = title ?: ""
        actionBarTitle?.text = this.title
    }

    /**
     * Unlike the String overload, getString needs the fragment attached to a context and throws
     * otherwise.
     */
    fun setTitle(@StringRes id: Int) {
        title = getString(id)
        actionBarTitle?.text = title
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // home is the up arrow enabled above; the press goes to close() and is reported as
        // handled.
        if (item.itemId == android.R.id.home) {
            close()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun close() {}

}
