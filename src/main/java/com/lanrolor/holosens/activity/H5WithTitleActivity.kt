/*
 * Shows a web page under a toolbar title, loading the url of the H5Request passed in the intent
 * extra "request" through a JavaScriptBridge. The bridge is bound to the WebView in onCreate,
 * follows the activity through resume, pause and destroy, and gets first claim on activity results
 * and permission results. A logout event closes the screen, and refresh asks the bridge to reload.
 */
package com.lanrolor.holosens.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.databinding.ActivityH5WithTitleBinding
import com.lanrolor.holosens.webkit.JavaScriptBridge
import com.lanrolor.holosens.webkit.vo.H5Request
import com.lanrolor.holosens.widget.IRefresh
import core.serve.CoreServe
import core.serve.Event
import core.widget.R
import core.widget.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *支持
 * 1.返回
 * 2.带标题
 */
class H5WithTitleActivity : AppCompatActivity(), IRefresh {

    /**
     * First access inflates the binding through its static inflate method and sets it as the
     * content view, so the toolbar lookup only finds a view after that.
     */
    private val mBind by viewBinding<ActivityH5WithTitleBinding>()
    /**
     * Null when the intent has no "request" extra; then reload routes nothing and the title comes
     * from the WebView.
     */
    private var mRequest: H5Request? = null
    private val mJavaScriptBridge = JavaScriptBridge.obtain()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRequest = intent.getParcelableExtra<H5Request>("request")

        // Bound here, before the started coroutine calls reload, so the bridge already has its
        // WebView when the url is routed.
        mJavaScriptBridge.bind(this, mBind.webView, null, null)

        // Runs once the activity is started. startUp completes before the request url is routed;
        // the title is the request's, else the one the WebView has right after routing.
        lifecycleScope.launchWhenStarted {
            AppApplication.startUp()

            reload()

            mBind.toolBarTitle.text = mRequest?.title ?: mBind.webView.title
        }

        bindEvent()
    }

    private fun bindEvent() {
        // 登出事件
        CoreServe.logoutEvent().observe(this, { value ->
            value?.takeIf { it == Event.LOGOUT }?.run {
                // Only the LOGOUT value closes the screen; null or any other value is ignored.
                finish()
            }
        })
    }


    /**
     * Runs on the main thread whatever dispatcher calls it; a null request or null url routes
     * nothing.
     */
    suspend fun reload() = withContext(Dispatchers.Main) {
        mRequest?.run {
            url?.run {
                mJavaScriptBridge.route(this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mJavaScriptBridge.onResume()
    }

    override fun onPause() {
        super.onPause()
        mJavaScriptBridge.onPause()
    }

    override fun onDestroy() {
        mJavaScriptBridge.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true result means the bridge handled it, so the superclass is skipped.
        if (mJavaScriptBridge.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts as back and returns true to mark the item consumed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Same rule as onActivityResult: the superclass is called only when the bridge declines.
        if (mJavaScriptBridge.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun refresh() {
        // Calls the bridge's reload, not this class's reload, inside the lifecycle scope so it is
        // cancelled with the activity.
        lifecycleScope.launch {
            mJavaScriptBridge.reload()
        }
    }

}
