/*
 * Hosts the app's main WebView page. Half a second after the activity starts, the container stub
 * is inflated, which runs app startup, binds a JavaScriptBridge to the inflated WebView, asks
 * StartUp for a route and loads it. CoreServe broadcasts and push pass-through messages are
 * forwarded to the page through the bridge, and a logout event routes it to login. Jump targets
 * come from intent extras, from StartUp, or from a pending jump fetched on each resume, and
 * pushJump picks how each one opens. Non-local builds route only once a debug URL is stored in the
 * "debug" preferences, asking for one by dialog.
 */
package com.lanrolor.holosens

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.dratelor.jvplay.HWUtils
import com.lanrolor.holosens.activity.H5Activity
import com.lanrolor.holosens.databinding.ActivityIndexBinding
import com.lanrolor.holosens.webkit.JavaScriptBridge
import com.lanrolor.holosens.webkit.notifyMessageChange
import com.lanrolor.holosens.webkit.notifyOrganizationChange
import com.lanrolor.holosens.webkit.notifyTopicChange
import com.lanrolor.holosens.widget.IRefresh

import core.serve.CoreServe
import core.serve.Event
import core.serve.client.MessageClient
import core.serve.client.startWebSocket

import core.widget.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import valvozo.push.PushUtil
import valvozo.push.base.Executor

class IndexActivity: AppCompatActivity(), IRefresh {

    /**
     * Route to load, taken from the "JUMP_URL" extra; if that is null or empty it is replaced by
     * the route StartUp returns.
     */
    internal var mJumpUrl: String? = null

    /**
     * Taken from the "pushJump" extra and dispatched only in local builds, after the main route in
     * reload.
     */
    private var pushJump: String? = null

    /**
     * Null until the stub inflates, so events, key presses and results that arrive earlier are
     * skipped through the safe calls.
     */
    internal var mJavaScriptBridge: JavaScriptBridge? = null

    internal var mStartUpUtil: StartUp? = null

    companion object {
        /**
         * Process-wide and set once a bridge is bound, so later instances hide the welcome splash
         * at once.
         */
        var startEd = false
    }

    internal val mStorage: SharedPreferences by lazy {
        getSharedPreferences("debug", Context.MODE_PRIVATE)
    }

    internal val mBinding: ActivityIndexBinding by viewBinding()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        //获取跳转地址信息
        mJumpUrl = intent?.getStringExtra("JUMP_URL")

        pushJump = intent?.getStringExtra("pushJump")


        // Set from the intent before startup; it is set again after StartUp may replace an empty
        // jump URL.
        JavaScriptBridge.loginActivityOpened.set(mJumpUrl == "login")

        if (startEd) {
            mBinding.welcome.visibility = View.GONE
        } else {
            mBinding.welcome.visibility = View.VISIBLE
        }

        mBinding.container.setOnInflateListener { viewStub, view ->
            lifecycleScope.launch {
                try {
                    // 启动异步服务初始化
                    AppApplication.startUp()

                    // 初始化H5交互辅助类
                    mJavaScriptBridge = JavaScriptBridge.obtain()
                    // The stub's layout must inflate a WebView; any other view throws here, is
                    // caught below, and the finally block still runs.
                    mJavaScriptBridge?.bind(this@IndexActivity, view as WebView, null, null)
                    startEd = true

                    //进行相关的初始化工作
                    mStartUpUtil = StartUp(this@IndexActivity)
                    val url = mStartUpUtil?.startUp()

                    if (mJumpUrl.isNullOrEmpty()) {
                        // An explicit intent route always wins over the StartUp route.
                        mJumpUrl = url
                    }

                    JavaScriptBridge.loginActivityOpened.set(mJumpUrl == "login")

                    //非本地模式取消闪屏
                    if (!BuildConfig.isLocal) {
                        mBinding.welcome.visibility = View.GONE
                    }

                    // Starts the WebSocket only when logged in; reload then routes the page.
                    tryReload()

                    reload()

                    mBinding.welcome.visibility = View.GONE

                    if (BuildConfig.isLocal) {

                        // Local builds wait one second, then reload the page through refresh only
                        // if checkUpgrade reports a new module version.
                        delay(1000)

                        //检查升级，有新版本重载当前H5
                        val startUp = mStartUpUtil ?: return@launch
                        if (startUp.checkUpgrade()) {
                            //模块版本更新顺利，直接重载页面
                            refresh()
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The splash is hidden on every exit path, including failures, and the
                    // settings button that reopens the URL dialog appears only in non-local
                    // builds.
                    mBinding.welcome.visibility = View.GONE
                    if (BuildConfig.isLocal) {
                        mBinding.btnSetting.visibility = View.GONE
                    } else {
                        mBinding.btnSetting.visibility = View.VISIBLE
                        mBinding.btnSetting.setOnClickListener {
                            lifecycleScope.launch {
                                showInputDialog()
                            }
                        }
                    }
                }
            }
        }

        lifecycleScope.launchWhenStarted {
            // Delaying the inflate keeps the welcome splash on screen for at least this long.
            delay(500)
            mBinding.container.inflate()
        }

        // Observers are registered with this activity as lifecycle owner, so they stop when it is
        // destroyed.
        bindEvent()
    }

    private fun bindEvent() {
        // 监听消息
        CoreServe.event().observe(this) {
            Timber.i("Broadcast =>${it.code} ${it.data}")
            when (it.code) {
                /// 消息通知变化
                Event.MESSAGE_CHANGE -> {
                    // Message and topic events without data are ignored; the organization event
                    // carries no payload.
                    it.data?.let { value ->
                        mJavaScriptBridge?.notifyMessageChange(value)
                    }
                    Timber.i("Broadcast => MESSAGE_CHANGE")
                }

                /// 聊天记录变化
                Event.TOPIC_CHANGE -> {
                    it.data?.let { value ->
                        mJavaScriptBridge?.notifyTopicChange(value)
                    }
                }

                /// 组织人员变化
                Event.ORGANIZATION_CHANGE -> {
                    mJavaScriptBridge?.notifyOrganizationChange()
                    Timber.i("Broadcast => ORGANIZATION_CHANGE")
                }

            }
        }

        /// 推送透传消息，与 WebSocket 消息一样交给页面
        Executor.registerMessageAccept { mJavaScriptBridge?.notifyMessageChange(it) }

        CoreServe.logoutEvent().observe(this, {
            if (it == Event.LOGOUT) {
                // Routes the page to login only for the LOGOUT code.
                mJavaScriptBridge?.jumpLogin("login")
            }
        })
    }

    /**
     * 如果登录就启动webSocket
     */
    internal fun tryReload() {
        if (CoreServe.isLogin()) {
            lifecycleScope.launch {
                // The push token is fetched inside the coroutine, so onCreate never waits for it.
                MessageClient.startWebSocket(
                    PushUtil.mobileDeviceType,
                    PushUtil.getToken(5000)
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mJavaScriptBridge?.onResume()
        lifecycleScope.launch {
            // Checked on every resume; an empty pending jump is ignored.
            AppApplication.getJump()?.let {
                if (it.count() > 0) {
                    pushJump(it)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mJavaScriptBridge?.onPause()
    }


    /**
     * Switches to Main because routing and dialogs touch views; the result is whatever the chosen
     * branch yields.
     */
    internal suspend fun reload(): Any? = withContext(Dispatchers.Main) {
        if (BuildConfig.isLocal) {
            // A null jump URL becomes an empty route.
            mJavaScriptBridge?.route(mJumpUrl ?: "")
            pushJump?.let {
                if (it.count() > 0) {
                    pushJump(it)
                }
            }
        } else {
            mStorage.getString("debug_url", null)?.let {
                mJavaScriptBridge?.route(mJumpUrl.toString())
            } ?: run {
                // With no stored debug URL the page is not routed; the dialog's confirm button
                // saves a URL and calls reload again.
                showInputDialog()
            }
        }
    }

    override fun onDestroy() {
        // Startup work is cancelled and the bridge released before super, while the activity is
        // still valid.
        mStartUpUtil?.cancel()
        HWUtils.clearCache()
        mJavaScriptBridge?.release()
        super.onDestroy()
    }

    internal suspend fun showInputDialog(): AlertDialog = withContext(Dispatchers.Main) {
        val editText = EditText(this@IndexActivity)
        // The dialog is pre-filled with the stored URL or this default.
        editText.setText(mStorage.getString("debug_url", "http://192.168.1.100:9001"))
        AlertDialog.Builder(this@IndexActivity).run {
            setView(editText)
            setPositiveButton("确定") { _, _ ->
                duInputUrl(editText.text.toString())
            }.show()
        }
    }

    internal fun duInputUrl(url: String) {
        lifecycleScope.launch {
            // Saving first makes the following reload find a URL and route instead of prompting
            // again.
            mStorage.edit().putString("debug_url", url).apply()
            reload()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            //如果webView有历史记录 优先返回后退一步、
            KeyEvent.KEYCODE_BACK -> {
                // When the WebView cannot go back, or there is no bridge, the user is sent to the
                // home screen instead of closing the activity; back is always consumed.
                if (mJavaScriptBridge?.goBack() != true){
                    Intent(Intent.ACTION_MAIN).apply {
                        addCategory(Intent.CATEGORY_HOME)
                        startActivity(this)
                    }
                }
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The bridge gets the first chance and returns true when it handled the result.
        if (mJavaScriptBridge?.onActivityResult(requestCode, resultCode, data) == true) {
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Permission results go to the bridge first, falling back to super when it does not handle
        // them.
        if (mJavaScriptBridge?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true) {
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun refresh() {
        lifecycleScope.launch {
            mJavaScriptBridge?.reload()
        }
    }

    internal suspend fun test() {
        withContext(Dispatchers.IO) {
            CoreServe.test()
        }
    }

    /**
     * 智能推送类行跳转 确定跳转的方式
     */
    private fun pushJump(url: String) {
        Timber.i("PushSchemeActivity=> $url")
        // A URL without an h5 parameter defaults to "0" and falls to the last branch; for
        // "page?id=3&h5=chat" the value is "chat".
        val h5 = getQueryParameter(url, "h5") ?: "0"
        when {
            h5 == "1" || h5 == "2" -> {
                //监控RTMP跳转
                lifecycleScope.launch {
                    mJavaScriptBridge?.openPlayer(url)
                }
            }
            h5 == "chat" -> {
                lifecycleScope.launch {
                    // Only the literal "?h5=chat" is removed, so "page?a=1&h5=chat" is routed
                    // unchanged.
                    mJavaScriptBridge?.route(url.replace("?h5=chat", ""))
                }
            }
            // 含完整地址或话题来源时打开H5Activity，否则在当前页面路由
            else -> {
                // "topic/detail?from=topic" opens H5Activity, while "home/list" is routed in the
                // current page.
                if (url.contains("http://")
                    || url.contains("https://")
                    || url.contains("&from=topic")
                    || url.contains("?from=topic")
                ) {
                    Intent(this, H5Activity::class.java).apply {
                        putExtra("JUMP_URL", url)
                        startActivity(this)
                    }
                } else {
                    lifecycleScope.launch {
                        mJavaScriptBridge?.route(url)
                    }
                }
            }
        }
    }

    /**
     * Takes the text after the first "?", splits it on "&" and then "=", and keeps only pairs with
     * exactly two parts, so "h5" and "a=b=c" are skipped. The first match wins, values are not
     * decoded, and "#" fragments stay in the value; with no "?" the result is null.
     */
    private fun getQueryParameter(url: String, paramName: String): String? {
        var paramValue: String? = null
        val questionMarkIndex = url.indexOf("?")
        if (questionMarkIndex != -1) {
            val params = url.substring(questionMarkIndex + 1)
            val pairs = params.split("&")
            for (pair in pairs) {
                val keyValue = pair.split("=")
                if (keyValue.size == 2 && keyValue[0] == paramName) {
                    paramValue = keyValue[1]
                    break
                }
            }
        }
        return paramValue
    }
}
