/*
 * Searches for points of interest by keyword within a city and returns the chosen one to the
 * caller. The keyboard's search action, pull-to-refresh and a tap on a city row each hide the
 * keyboard and call initPaging, which builds a new paged list from the current keyword text and
 * the shared city field. The adapter shows those pages, and tapping any other row puts its poiInfo
 * in the "data" extra with RESULT_OK and finishes. The city comes from the "city" intent extra in
 * onCreate and changes only when a city row is tapped.
 */
package core.baidu.map.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import core.baidu.map.PoiSearchRequest
import core.baidu.map.databinding.ActivityBaiduMapSearchBinding
import core.baidu.map.ui.adapter.AdapterPoi
import core.baidu.map.ui.adapter.IOnItemListener
import core.baidu.map.vo.NameValuePoi
import core.widget.viewBinding
import kotlinx.coroutines.launch

class ActivityBaiDuMapSearch : AppCompatActivity() {

    private val mAdapter =
        AdapterPoi(
            object :
                IOnItemListener<NameValuePoi> {
                override fun onItemClick(
                    position: Int,
                    item: NameValuePoi?,
                ) {
                    hideKeyboard()
                    // A null item, such as a row with no data behind it, is ignored after the
                    // keyboard has already been hidden.
                    item ?: return
                    // A city row does not close the screen: it replaces the city and reruns the
                    // search with the same keyword text, so the results are limited to that city.
                    if (item.isCity()) {
                        city = item.getName()
                        lifecycleScope.launch {
                            initPaging()
                        }
                    } else {
                        Intent().also {
                            it.putExtra("data", item.poiInfo)
                            setResult(RESULT_OK, it)
                            finish()
                        }
                    }
                }
            },
        )
    /**
     * Set in onCreate, before any listener can fire; it becomes an empty string when the caller
     * passes no "city" extra.
     */
    private lateinit var city: String

    private var mListing: LiveData<PagedList<NameValuePoi>>? = null

    private val mPoiSearchRequest =
        PoiSearchRequest(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding.recyclerView.run {
            layoutManager =
                LinearLayoutManager(context)
            adapter = mAdapter
        }

        mBinding.search.setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    v: TextView?,
                    actionId: Int,
                    event: KeyEvent?,
                ): Boolean {
                    // Other editor actions return false, so the system handles them as usual; an
                    // empty keyword shows a short toast and starts no search.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        return if (TextUtils.isEmpty(mBinding.search.text.toString())) {
                            Toast
                                .makeText(
                                    application,
                                    "请输入关键字",
                                    Toast.LENGTH_SHORT,
                                ).show()
                            false
                        } else {
                            lifecycleScope.launch {
                                hideKeyboard()
                                initPaging()
                            }
                            true
                        }
                    }
                    return false
                }
            },
        )
        mBinding.smartRefreshLayout.setOnRefreshListener {
            lifecycleScope.launch {
                hideKeyboard()
                initPaging()
            }
        }
        // Although this line follows the listener setup, listeners only fire after onCreate
        // returns, so city is always set before initPaging reads it.
        city = intent.getStringExtra("city") ?: ""
    }

    /**
     * State 1 shows ivAfGoLogin, used here when a search returns nothing; any other value hides
     * it.
     */
    private fun setState(state: Int) {
        if (state == 1) {
            mBinding.ivAfGoLogin.visibility = View.VISIBLE
        } else {
            mBinding.ivAfGoLogin.visibility = View.GONE
        }
    }

    // Inflates the binding reflectively, sets it as content view and installs the toolbar if present
    internal val mBinding: ActivityBaiduMapSearchBinding by viewBinding()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun hideKeyboard() {
        val view: View? = currentFocus
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null && imm is InputMethodManager) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    internal fun initPaging() {
        mBinding.smartRefreshLayout.isRefreshing = true
        val keyword = mBinding.search.text.toString()
        // Loads 20 items at first and 20 per later page, and asks for the next page once the user
        // scrolls within 5 items of the end. With placeholders off, the list size counts only
        // items already loaded.
        val config =
            PagedList.Config.Builder()
                .setPageSize(20)
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20)
                .setPrefetchDistance(5)
                .build()
        // The earlier search's list is no longer observed, so a late answer to it cannot replace
        // this one or turn the refresh indicator off early.
        mListing?.removeObservers(this)
        val listing =
            LivePagedListBuilder(MyDataSourceFactory(mPoiSearchRequest, city, keyword), config)
                .build()
        mListing = listing

        listing.observe(
            this,
            Observer {
                mAdapter.submitList(it)
                // After the first load, a size of 0 means the search found nothing, so the
                // empty-state view is shown; one or more items hides it.
                if (it.size >= 1) {
                    setState(0)
                } else {
                    setState(1)
                }
                // Runs on every emission of this listing, so the refresh indicator started at the
                // top of initPaging stops once results arrive.
                mBinding.smartRefreshLayout.isRefreshing = false
            },
        )
    }
}
