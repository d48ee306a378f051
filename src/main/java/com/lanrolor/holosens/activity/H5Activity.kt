/*
 * Shows a web page in this activity and hands the web view, the refresh layout and page routing to
 * a JavaScript bridge. Once the activity starts, a lifecycle coroutine runs app startup, binds the
 * bridge to the layout's views and routes to the URL passed in the JUMP_URL extra. Lifecycle
 * callbacks, activity results and permission results go to the bridge first, and a logout event
 * closes the activity.
 */
package com.lanrolor.holosens.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.databinding.ActivityH5Binding
import com.lanrolor.holosens.webkit.JavaScriptBridge
import com.lanrolor.holosens.widget.IRefresh
import core.serve.CoreServe
import core.serve.Event
import core.widget.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * H5
 */
class H5Activity : AppCompatActivity(), IRefresh {

    private val mBind: ActivityH5Binding by viewBinding()

    private val mJavaScriptBridge = JavaScriptBridge.obtain()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // launchWhenStarted waits for STARTED, so startup, binding and routing run after bindEvent
        // below has already registered the logout observer.
        lifecycleScope.launchWhenStarted {
            AppApplication.startUp()
            mJavaScriptBridge.bind(
                this@H5Activity,
                mBind.webView,
                mBind.swipeRefreshLayout,
                null
            )
            reload()
        }
        bindEvent()
    }

    private fun bindEvent() {
        CoreServe.logoutEvent().observe(this) {
            // Only the LOGOUT value finishes the activity; null and any other event are ignored.
            if (it != null && it == Event.LOGOUT) {
                finish()
            }
        }
    }

    private suspend fun reload() {
        withContext(Dispatchers.Main) {
            // With no intent or no JUMP_URL extra, the lambda returns early and no page is routed.
            mJavaScriptBridge.route(intent?.getStringExtra("JUMP_URL") ?: return@withContext)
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
        // When the bridge returns true, it has taken the result and the activity's default
        // handling is skipped.
        if (mJavaScriptBridge.onActivityResult(
                requestCode, resultCode, data
            )
        ) {
            return
        }
        super.onActivityResult(
            requestCode, resultCode, data
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (mJavaScriptBridge.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        ) {
            return
        }
        super.onRequestPermissionsResult(
            requestCode, permissions, grantResults
        )
    }

    override fun refresh() {
        // The bridge reload runs in the lifecycle scope, so it is cancelled with the activity.
        lifecycleScope.launch {
            mJavaScriptBridge.reload()
        }
    }
}
