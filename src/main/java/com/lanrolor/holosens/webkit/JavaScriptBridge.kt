/*
 * Exposes native Android functions to the page in a WebView and returns results by evaluating
 * script calls in that page. An instance comes from obtain(), is attached to one activity and
 * WebView by bind(), and is detached by release(); after release() callbacks and resume
 * notifications do nothing. Most @JavascriptInterface methods only launch a coroutine in the
 * activity's lifecycleScope that runs a separate action function, so the page's call returns
 * before the work finishes and results come back later through evaluateCallBack under the callback
 * name the page passed. A few methods return a value directly, some of them by blocking with
 * runBlocking. The companion holds state shared by every instance (the preference store, an
 * in-memory key map and the open-page flags), and init() must run before route() reads its
 * lateinit fields.
 */
package com.lanrolor.holosens.webkit

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.baoyz.actionsheet.ActionSheet
import com.dratelor.jvplay.HWPlayer
import com.dratelor.jvplay.HWUtils
import com.dratelor.jvplay.vo.GetLiveUrlResponse
import com.lanrolor.holosens.AppApplication
import com.lanrolor.holosens.BuildConfig
import com.lanrolor.holosens.GalleryHelper
import com.lanrolor.holosens.net.CommonApi
import com.lanrolor.holosens.widget.DialogFragmentProgress
import com.lanrolor.holosens.widget.IRefresh

import core.baidu.map.LocationRequest
import core.common.get
import core.serve.CoreServe

import java.io.File
import java.io.FileInputStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import okio.buffer
import okio.source

import timber.log.Timber

import top.zibin.luban.SelfEngine

import valvozo.push.PushUtil

/**
 * The constructor is private, so obtain() is the only way to get an instance. Instance fields
 * belong to the one page bound to this bridge, while companion fields are shared by all bridges in
 * the process.
 */
class JavaScriptBridge private constructor() : IJavaScriptBridge {

    /** 表示当前bridge是否被回收 */
    var recycled: Boolean = false
        private set
    /**
     * Continuations for asynchronous calls answered by the page, keyed by uuid. funCallBack looks
     * an entry up on the JS bridge thread and resumes it, which is why a concurrent map is used.
     */
    override var mMap: MutableMap<String, Continuation<String>> = ConcurrentHashMap()
    /**
     * Guards viewPicture so that only one viewer launch is pending at a time; compareAndSet lets
     * just the first of several rapid calls through.
     */
    private val viewPictured: AtomicBoolean = AtomicBoolean(false)

    //region Activity资源
    var mActivity: AppCompatActivity? = null
        private set
    /**
     * Set in bind(). release() recycles the WebView but keeps this reference.
     */
    var mWebView: WebView? = null
    internal var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Optional player. snapShotAndUpload reads its device id and channel index, and treats a
     * missing player as nothing to upload.
     */
    internal var mHwPlayer: HWPlayer? = null
    internal var mLocationRequest: LocationRequest? = null
    //endregion

    internal var snapShotDoodleRequest: SnapShotDoodleRequest? = null

    /**
     * Starts true, so the first onResume after bind does not call the page's onResume(). Only a
     * resume that follows onPause reaches the page.
     */
    private val resume: AtomicBoolean = AtomicBoolean(true)

    /**
     * Receives permission results forwarded by onRequestPermissionsResult.
     */
    internal val galleryHelper: GalleryHelper = GalleryHelper()

    /** 保证同一时间只进行一次路由跳转 */
    private val mMutexRoute = Mutex()

    /**
     * Created on first use, so pages that never show a loading dialog never build one.
     */
    internal val mDialogFragmentProgress by lazy { DialogFragmentProgress() }

    fun bind(
        activity: AppCompatActivity,
        webView: WebView,
        swipeRefreshLayout: SwipeRefreshLayout?,
        hwPlayer: HWPlayer?
    ) {
        mActivity = activity
        mHwPlayer = hwPlayer
        mLocationRequest = LocationRequest(activity)
        mWebView = webView
        this.mSwipeRefreshLayout = swipeRefreshLayout
        mWebView?.setting(activity)
        mWebView?.addJavascriptInterface(this, BRIDGE_NAME)
        // Returning true consumes every long press, so the WebView shows no selection or context
        // menu.
        mWebView?.setOnLongClickListener { true }
        mWebView?.setLongClickable(false)
        // 下拉刷新的回调
        mSwipeRefreshLayout?.setOnRefreshListener {
            // A pull-to-refresh goes through reload(), which turns the spinner on and clears it
            // again when the reload returns.
            mActivity?.lifecycleScope?.launch {
                reload()
            }
        }
        // Pull-to-refresh stays off until the page enables it through setRefreshEnable.
        mSwipeRefreshLayout?.isEnabled = false
    }

    /**
     * Marks the bridge as recycled first, so any callback coroutine that runs afterwards sees the
     * flag and skips the WebView, then drops the activity, player and refresh layout.
     */
    override fun release() {
        recycled = true
        mActivity = null
        mHwPlayer = null
        mSwipeRefreshLayout = null
        mWebView?.recycle(true)
        Timber.i("bind Activity ${mActivity} $this")
    }

    override fun goBack(): Boolean {
        Timber.e("goBack " + "url-> ${mWebView?.url}")
        // Lowercasing makes the route check case-insensitive, so a URL ending in "#/Home" is
        // treated like "#/home".
        val url = mWebView?.url?.lowercase(Locale.getDefault()) ?: ""

        // On these top-level routes back is never consumed by the WebView. Returning false lets
        // the caller apply its own back behaviour even when WebView history exists.
        return if (url.endsWith("#/home")
            || url.endsWith("#/app")
            || url.endsWith("#/user")
            || url.endsWith("#/login")
            || url.endsWith("#/phonebook")
        ) {
            false
        } else if (mWebView?.canGoBack() == true) {
            mWebView?.goBack()
            true
        } else {
            false
        }
    }

    /**
     * Builds the URL for a route name and loads it in the WebView. The mutex makes a second
     * route() wait until the first one's load call returns, and the immediate main dispatcher
     * avoids a re-dispatch when the call already comes from the main thread.
     */
    override suspend fun route(name: String) {
        withContext(Dispatchers.Main.immediate) {
            mMutexRoute.withLock {
                val url = when {
                    name.startsWith("https://") || name.startsWith("http://") -> {
                        if (name.contains("token=")) {
                            name
                        } else if (name.contains("?")) {
                            "${name}&token=${CoreServe.appToken}"
                        } else {
                            "${name}?token=${CoreServe.appToken}"
                        }
                    }
                    // Local builds resolve the name through LocalProject, whose root init() set
                    // up; calling route() before init() throws on this lateinit field.
                    BuildConfig.isLocal -> {
                        mLocalProject.routeUrl(name)
                    }
                    else -> {
                        val debugUrl =
                            mApplication.getSharedPreferences("debug", Context.MODE_PRIVATE)
                                ?.getString("debug_url", null)
                        if (debugUrl == null) {
                            name
                        } else {
                            "${debugUrl}/#/$name"
                        }
                    }
                }
                // Skips the load when the WebView already shows exactly this URL, so routing twice
                // to the same page does not reload it.
                if (url != mWebView?.url) {
                    mWebView?.blockLoadUrl(url)
                }
            }
        }
    }

    override suspend fun reload() {
        withContext(Dispatchers.Main) {
            // The spinner is switched on before the reload and cleared only after blockReload
            // returns, which keeps it visible for the whole reload.
            mSwipeRefreshLayout?.isRefreshing = true
            mWebView?.blockReload()
            mSwipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * streamType 1 selects SECONDARY_STREAM_1 and any other value selects PRIMARY_STREAM. The
     * result is null when no live-URL API address is available.
     */
    override suspend fun getLiveUrl(
        deviceId: String,
        channelId: Int,
        streamType: Int
    ): GetLiveUrlResponse? {
        return withContext(Dispatchers.IO) {
            // The API address is read on the main thread through getLiveUrlApiUrl, and the request
            // itself runs on IO.
            val url = getLiveUrlApiUrl() ?: return@withContext null
            CommonApi.API_SERVICE.getLiveUrl(
                url,
                deviceId,
                channelId.toString(),
                if (streamType == 1) "SECONDARY_STREAM_1" else "PRIMARY_STREAM"
            )
        }
    }

    /**
     * Calls the page function name with params rendered as a JavaScript argument list. For
     * example, ("cb", "it's", 3, null) produces cb('it\'s',3,null). Nothing runs once the bridge
     * is recycled.
     */
    override suspend fun evaluateCallBack(name: String, vararg params: Any?) {
        withContext(Dispatchers.Main) {
            if (recycled) {
                return@withContext
            }
            val builder = StringBuilder()
            var index = 0
            for (param in params) {
                // A comma goes before every argument except the first, so there is no leading or
                // trailing separator.
                if (index++ >= 1) {
                    builder.append(",")
                }
                when (param) {
                    is String -> {
                        // 转义后放进单引号字符串，避免内容破坏脚本
                        builder.run {
                            append("'")
                            append(
                                param.replace("\\", "\\\\")
                                    .replace("'", "\\'")
                                    .replace("\n", "\\n")
                                    .replace("\r", "\\r")
                            )
                            append("'")
                        }
                    }
                    else -> {
                        // Non-string values are appended through their string form: numbers and
                        // booleans appear as literals, null appears as the word null, and other
                        // objects appear as whatever their toString returns.
                        builder.append(param)
                    }
                }
            }
            // The assembled call is passed through toScript() before evaluation. The result of the
            // script is ignored because the callback is null.
            val script = "$name($builder)".toScript()
            Timber.i("evaluateCallBack $script")
            mWebView?.evaluateJavascript(
                script, null
            )
        }
    }

    /**
     * Always runs fetchLiveUrlApiUrl on the main thread, whichever dispatcher the caller is on.
     */
    override suspend fun getLiveUrlApiUrl(): String? {
        return withContext(Dispatchers.Main) {
            fetchLiveUrlApiUrl()
        }
    }

    /**
     * Takes a frame from the bound player and uploads it. A true result means the upload succeeded
     * or there was nothing to do; false means the snapshot or the upload failed.
     */
    override suspend fun snapShotAndUpload(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val deviceId = mHwPlayer?.mDeviceId
                val channelIndex = mHwPlayer?.mChannelIndex
                // With no device id or channel there is nothing to capture, and this counts as
                // success rather than failure.
                if (deviceId.isNullOrBlank() || channelIndex == null) {
                    return@withContext true
                }
                // A missing upload URL also returns true, while a null snapshot file returns
                // false.
                val uploadUrl = getUploadImgUrl() ?: return@withContext true
                val file = mHwPlayer?.snapShot() ?: return@withContext false
                val result = CommonApi.screenCompressAndUpload(
                    deviceId,
                    channelIndex.toString(),
                    uploadUrl,
                    file
                )
                // Success needs the exact text "success":true, with the trailing comma in the
                // response. A null response, or one without that text, yields false, and any
                // exception also yields false.
                result?.contains("\"success\":true,") ?: false
            } catch (e: Exception) {
                false
            }
        }
    }

    @JavascriptInterface
    override fun toast(json: String) {
        Timber.e("toast " + json)

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            toastAction(mActivity, json)
        }
    }

    @JavascriptInterface
    override fun openPlayer(route: String) {
        Timber.e("openPlayer $route")
        // Only the first call while playActivityOpen is false opens the player; later calls are
        // dropped while the flag is true. In this class the flag is only ever set, never cleared.
        if (playActivityOpen.compareAndSet(false, true)) {
            mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                mActivity?.let { openPlayerAction(it, route) }
            }
        }
    }

    @JavascriptInterface
    override fun openPlayerAndRecord(route: String) {
        Timber.e("openPlayerAndRecord $route")
        if (playActivityOpen.compareAndSet(false, true)) {
            mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                mActivity?.let { openPlayerAndRecordAction(it, route) }
            }
        }
    }

    /**
     * The two-argument form plays stream 1.
     */
    @JavascriptInterface
    override fun playLive(deviceId: String, channel: String) {
        playLive(deviceId, channel, 1)
    }

    @JavascriptInterface
    override fun playLive(deviceId: String, channel: String, stream: Int) {
        Timber.e("time->HWPlayer playLive deviceId-> $deviceId,channel-> $channel,stream-> $stream")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            playLiveAction(this@JavaScriptBridge, channel, deviceId, stream)
        }
    }

    /**
     * The four-argument form plays stream 0, a different default from playLive.
     */
    @JavascriptInterface
    override fun playRecord(deviceId: String, channel: String, begin: Long, end: Long) {
        playRecord(deviceId, channel, begin, end, 0)
    }

    @JavascriptInterface
    override fun playRecord(deviceId: String, channel: String, begin: Long, end: Long, stream: Int) {
        Timber.e(
            "time->HWPlayer playRecord $deviceId,$channel,begin->${HWUtils.format.format(begin)}" +
                    ",end->${HWUtils.format.format(end)} stream->$stream"
        )
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            playRecordAction(this@JavaScriptBridge, channel, deviceId, begin, end, stream)
        }
    }

    /**
     * Runs on the main thread through snapShotAndDoodleAction, and its result reaches
     * onActivityResult under DOODLE_REQUEST.
     */
    @JavascriptInterface
    override fun snapShotAndDoodle(callBack: String, uploadUrl: String, folder: String, id: Int) {
        Timber.e("snapShotAndDoodle uploadUrl-> $callBack $uploadUrl, folder-> $folder $id ${Thread.currentThread().id}")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { snapShotAndDoodleAction(it, this@JavaScriptBridge, uploadUrl, folder, callBack, id) }
        }
    }

    @JavascriptInterface
    override fun doodle(callBack: String, uploadUrl: String, folder: String, id: Int, url: String) {
        Timber.e("doodle uploadUrl-> $callBack $uploadUrl, folder-> $folder $id $url")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            doodleStart(uploadUrl, folder, callBack, id, url)
        }
    }

    /** js端执行完异步方法后回调，code为0表示成功 */
    @JavascriptInterface
    override fun funCallBack(uuid: String, code: Int, data: String) {
        // An unknown uuid is ignored through the safe call. Any code other than 0 resumes the
        // waiting coroutine with a Throwable carrying data as its message.
        if (code == 0) {
            mMap[uuid]?.resume(data)
        } else {
            mMap[uuid]?.resumeWithException(Throwable(data))
        }
    }

    /**
     * Switches pull-to-refresh on or off from the page, on the main thread.
     */
    @JavascriptInterface
    override fun setRefreshEnable(isEnable: Boolean) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mSwipeRefreshLayout?.isEnabled = isEnable
        }
    }

    /**
     * Runs directly on the bridge thread, with no dispatch to the main thread.
     */
    @JavascriptInterface
    override fun toastBanner(title: String, content: String) {
        AppApplication.toastBanner(title, content)
    }

    /**
     * 展示用户选择
     */
    @JavascriptInterface
    override fun selectPic(callBack: String) {
        // The one-argument form uses a factor of 1.
        selectPic(1f, callBack)
    }

    /**
     * 展示用户选择
     */
    @JavascriptInterface
    override fun selectPic(factor: Float, callBack: String) {
        Timber.i("selectPic->$factor  $callBack")

        // Does nothing when no activity is bound. SelectPicActionListener receives the factor and
        // callback and handles the chosen button.
        mActivity?.let { activity ->
            ActionSheet.createBuilder(activity, activity.supportFragmentManager)
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("选择本地图片", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(SelectPicActionListener(activity, this, factor, callBack))
                .show()
        }
    }


    @JavascriptInterface
    override fun sharePic(value: String) {
        // The one-argument form shares with an empty title.
        sharePic("", value)
    }

    @JavascriptInterface
    override fun sharePic(title: String, value: String) {
        Timber.i("sharePic->")

        mActivity?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                sharePicAction(activity, value, title)
            }
        }
    }

    @JavascriptInterface
    override fun readFile(filePath: String): String {
        try {
            val path: String = filePath.replace("local://", "")
            val orgFile = File(path)
            val orgFilePath = orgFile.absolutePath
            val tempFile = File(orgFile.parent, "temp_${orgFile.name}")
            // Compression runs synchronously on the bridge thread, and the page's call stays
            // blocked until the file has been compressed, read and encoded.
            val file = SelfEngine(orgFilePath, tempFile).compress(90)
            // 获取文件内容
            val source = FileInputStream(file).source()
            val buffer = source.buffer()
            // use closes the buffered source, and the file stream under it, after the bytes are
            // read.
            val array = buffer.use {
                it.readByteArray()
            }
            val filePathBase64 = Base64.encodeToString(
                array,
                Base64.NO_WRAP
            )
            // The compressed file is deleted after encoding. The original file is left untouched.
            file.delete()
            return "data:image/jpeg;base64,$filePathBase64"
        } catch (_: Exception) {
        }
        return ""
    }

    /**
     * Reads the process-wide in-memory map shared by all bridges. The value is lost when the
     * process ends, and a missing key returns null.
     */
    @JavascriptInterface
    override fun get(key: String): String? {
        return keyStorage[key]
    }

    @JavascriptInterface
    override fun put(key: String, value: String) {
        keyStorage[key] = value
    }

    @JavascriptInterface
    override fun remove(key: String) {
        keyStorage.remove(key)
    }

    @JavascriptInterface
    override fun loginSuccess(
        appToken: String,
        account: String,
        password: String,
        name: String?,
        face: String?
    ) {
        // Clears the login-page flag before anything else so jumpLogin can open the login page
        // again later.
        loginActivityOpened.set(false)
        Timber.i("loginSuccess($account,$name,$face)")

        mActivity?.let {
            it.lifecycleScope.launch(Dispatchers.Main) {
                it.loginSuccessAction(appToken, account, name, face)
            }
        }
    }


    @JavascriptInterface
    override fun selector(json: String) {
        Timber.i("selector->$json")

        mActivity?.let {
            it.lifecycleScope.launch(Dispatchers.Main) {
                SelectorAction(it, this@JavaScriptBridge, json).evaluate()
            }
        }
    }

    /**
     * Runs on IO rather than Main.
     */
    @JavascriptInterface
    override fun requestLocation(callBack: String) {
        Timber.i("requestLocation->$callBack")

        mActivity?.let {
            it.lifecycleScope.launch(Dispatchers.IO) {
                requestLocationAction(it, this@JavaScriptBridge, callBack)
            }
        }
    }


    /**
     * Also runs on IO.
     */
    @JavascriptInterface
    override fun openBaiduMap(data: String) {
        Timber.i("openBaiduMap=>$data")

        mActivity?.let {
            it.lifecycleScope.launch(Dispatchers.IO) {
                openBaiduMapAction(it, this@JavaScriptBridge, data)
            }
        }
    }


    /**
     * lifecycleScope defaults to the main dispatcher, so this runs on the main thread even without
     * an explicit dispatcher.
     */
    @JavascriptInterface
    override fun showLoading() {
        Timber.i("showLoading ")

        mActivity?.lifecycleScope?.launch {
            mActivity?.let { showLoadingNoMessage(it, this@JavaScriptBridge) }
        }
    }

    @JavascriptInterface
    override fun showLoading(message: String) {
        Timber.i("showLoading $message")
        mActivity?.lifecycleScope?.launch {
            mActivity?.let { showLoadingWithMessage(it, this@JavaScriptBridge, message) }
        }
    }


    @JavascriptInterface
    override fun hideLoading() {
        Timber.i("hideLoading")
        mActivity?.lifecycleScope?.launch {
            HideLoadingAction(this@JavaScriptBridge).run()
        }
    }

    /**
     * Calls refresh() directly on the bridge thread, and only when the previous activity
     * implements IRefresh.
     */
    @JavascriptInterface
    override fun refreshParent() {
        val preActivity = mActivity?.let { with(AppApplication) { it.getPreActivity() } }
        if (preActivity is IRefresh) {
            preActivity.refresh()
        }
    }

    @JavascriptInterface
    override fun viewPicture(json: String) {

        Timber.i("viewPicture-> ${json}")

        // When no activity is bound, let yields null, so the elvis branch clears the flag at once
        // instead of leaving it stuck.
        if (viewPictured.compareAndSet(false, true)) {
            // Cleared once the viewer is started, so calls until then open no second one.
            mActivity?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    viewPictureAction(activity, json)
                }
            }?.invokeOnCompletion { viewPictured.set(false) } ?: viewPictured.set(false)
        }
    }


    @JavascriptInterface
    override fun uploadImage(
        id: String,
        url: String,
        folder: String,
        localFile: String,
        callBack: String?
    ) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { uploadImageAction(it, this@JavaScriptBridge, localFile, url, folder, callBack, id) }
        }
    }

    @JavascriptInterface
    override fun scanQRCode(callBack: String) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { scanQRCodeAction(it, callBack) }
        }
    }


    /**
     * Persists value in the shared preferences. A null value writes nothing and removes nothing,
     * and nothing is stored before init() has set mStorage.
     */
    @JavascriptInterface
    override fun setStorage(key: String, value: String?) {
        Timber.i("setStorage=> $key $value")

        value?.let {
            mStorage?.edit()?.run {
                putString(key, it)
                apply()
            }
        }

        // A non-empty companyId also triggers SetStorageAction.
        if (key == "companyId"
            && value != null
            && value.isNotEmpty()
        ) {
            mActivity?.lifecycleScope?.launch {
                SetStorageAction(value).evaluate()
            }
        }
    }

    /**
     * "ImToken" is fetched live and never read from preferences. Any other key returns its stored
     * value, or "" when the value is missing or empty, so the page never receives null.
     */
    @JavascriptInterface
    override fun getStorage(key: String): String {
        return if (key == "ImToken") {
            // runBlocking holds the bridge thread until fetchImToken completes.
            runBlocking(Dispatchers.IO) {
                fetchImToken()
            }
        } else {
            val value: String? = mStorage?.get(key)
            Timber.i("getStorage=> $key $value ")
            return if (value?.isNotEmpty() == true) {
                value
            } else {
                ""
            }
        }
    }


    /**
     * Does nothing before init() has set mStorage.
     */
    @JavascriptInterface
    override fun removeStorage(key: String) {
        mStorage?.edit()?.run {
            remove(key)
            apply()
        }
        Timber.i("removeStorage=> $key ")
    }

    @JavascriptInterface
    override fun logout() {
        // Clears the login-page flag so a later jumpLogin can open the login page.
        loginActivityOpened.set(false)
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.logoutAction(this@JavaScriptBridge)
        }
    }

    @JavascriptInterface
    override fun openH5(json: String) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {

            mActivity?.let { openH5Action(it, json) }
        }
    }


    @JavascriptInterface
    override fun getPushType(): Int {
        val pushType = PushUtil.mobileDeviceType
        Timber.i("getPushType $pushType")
        return pushType
    }

    /**
     * Blocks the bridge thread on IO until fetchPushToken returns.
     */
    @JavascriptInterface
    override fun getPushToken(): String {
        return runBlocking(Dispatchers.IO) { fetchPushToken() }
    }

    @JavascriptInterface
    override fun getCompanyList(callBack: String) {
        Timber.i("getCompanyList=> $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            getCompanyListCallBack(callBack)
        }
    }

    /**
     * This overload is not part of IJavaScriptBridge. It forwards forceUpdate to
     * getCompanyListCallBackForce.
     */
    @JavascriptInterface
    fun getCompanyList(forceUpdate: Boolean, callBack: String) {
        Timber.i("getCompanyList=> $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            getCompanyListCallBackForce(forceUpdate, callBack)
        }
    }


    @JavascriptInterface
    override fun queryDepartmentList(companyId: Long, departmentId: Long, callBack: String) {

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryDepartmentListAction(it, this@JavaScriptBridge, companyId, departmentId, callBack) }
        }
    }


    @JavascriptInterface
    override fun queryOrganizationLike(keyword: String, callBack: String) {

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryOrganizationLikeAction(it, this@JavaScriptBridge, keyword, callBack) }
        }
    }

    @JavascriptInterface
    override fun getMessageListData(callBack: String) {
        Timber.i("getMessageListData  $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            getMessageListDataAction(callBack)
        }
    }

    @JavascriptInterface
    override fun createTopic(users: String, callBack: String) {
        Timber.i("createTopic $users $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            createTopicCallBack(callBack, users)
        }
    }

    @JavascriptInterface
    override fun quitTopic(topicId: String, callBack: String) {
        Timber.i("quitTopic $topicId $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { quitTopicAction(it, this@JavaScriptBridge, callBack, topicId) }
        }
    }

    @JavascriptInterface
    override fun kickOutTopic(topicId: String, users: String, callBack: String) {
        Timber.i("kickOutTopic $topicId $users $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { KickOutTopicAction(it, this@JavaScriptBridge, callBack, topicId, users).run() }
        }
    }

    @JavascriptInterface
    override fun sendMessageText(topicId: String, content: String, callBack: String) {
        Timber.i("sendMessageText $topicId $content $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { SendMessageTextAction(it, this@JavaScriptBridge, callBack, topicId, content).evaluate() }
        }
    }

    @JavascriptInterface
    override fun addTopicUser(topicId: String, users: String, callBack: String) {
        Timber.i("addTopicUser $topicId $users $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            addTopicUserAction(callBack, topicId, users)
        }
    }

    @JavascriptInterface
    override fun setTopicName(topicId: String, name: String, callBack: String) {
        Timber.i("setTopicName $topicId $name  $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { setTopicNameAction(it, this@JavaScriptBridge, callBack, topicId, name) }
        }
    }

    @JavascriptInterface
    override fun changeTopicManager(topicId: String, username: String, callBack: String) {
        Timber.i("changeTopicManager $topicId $username $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            changeTopicManagerAction(callBack, topicId, username)
        }
    }

    @JavascriptInterface
    override fun setTopicNotify(topicId: String, enable: Int, callBack: String) {
        Timber.i("setTopicNotify $topicId $enable $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { setTopicNotifyAction(it, this@JavaScriptBridge, callBack, topicId, enable) }
        }
    }

    @JavascriptInterface
    override fun setTopicReserved(topicId: String, enable: Int, callBack: String) {
        Timber.i("setTopicReserved $topicId $enable  $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { setTopicReservedAction(it, this@JavaScriptBridge, callBack, topicId, enable) }
        }
    }

    @JavascriptInterface
    override fun setTopicFixTop(topicId: String, enable: Int, callBack: String) {
        Timber.i("setTopicFixTop $topicId $enable  $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { SetTopicFixTopAction(it, this@JavaScriptBridge, callBack, topicId, enable).evaluate() }
        }
    }

    @JavascriptInterface
    override fun getTopic(topicId: String, callBack: String) {
        Timber.i("getTopic $topicId   $callBack")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { GetTopicAction(it, this@JavaScriptBridge, callBack, topicId).run() }
        }
    }

    @JavascriptInterface
    override fun clearMessage(topicId: String) {
        Timber.i("clearMessage $topicId")

        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            clearMessageAction(topicId)
        }
    }

    @JavascriptInterface
    override fun queryChatHistory(topicId: String, keyword: String, callBack: String) {

        Timber.i("queryChatHistory=> $topicId $keyword $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryChatHistoryAction(it, this@JavaScriptBridge, callBack, topicId, keyword) }
        }
    }

    @JavascriptInterface
    override fun getReservedTopic(callBack: String) {
        Timber.i("getReservedTopic $callBack ")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            getReservedTopicAction(callBack)
        }
    }

    @JavascriptInterface
    override fun queryTopicUser(topicId: String, callBack: String) {
        Timber.i("queryTopicUser-> $topicId $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryTopicUserAction(it, this@JavaScriptBridge, callBack, topicId) }
        }
    }


    @JavascriptInterface
    override fun uploadFile(paths: String, callBack: String) {
        Timber.i("uploadFile-> $paths $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { uploadFileAction(it, this@JavaScriptBridge, paths, callBack) }
        }
    }


    @JavascriptInterface
    override fun clearAddressData() {
        Timber.i("clearAddressData")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            clearAddressDataAction()
        }
    }

    @JavascriptInterface
    override fun queryMessageList(
        topicId: String,
        minId: String,
        size: Int,
        callBack: String
    ) {
        Timber.i("queryMessageList $topicId $minId $size $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryMessageListAction(it, this@JavaScriptBridge, callBack, topicId, minId, size) }
        }
    }


    @JavascriptInterface
    override fun allMessageUnreadNumber(callBack: String) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            allMessageUnreadNumberAction(callBack)
        }
    }

    @JavascriptInterface
    override fun updateMessageState(topicId: String) {
        Timber.i("updateMessageState $topicId ")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { updateMessageStateAction(it, topicId) }
        }
    }


    @JavascriptInterface
    override fun updateMessageState(topicId: String, msgId: String) {
        Timber.i("updateMessageState $topicId $msgId ")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { updateMessageStateWithIdAction(it, topicId, msgId) }
        }
    }

    @JavascriptInterface
    override fun queryEmployeeInfo(companyId: String, phone: String, callBack: String) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryEmployeeInfoAction(it, this@JavaScriptBridge, callBack, companyId, phone) }
        }
    }


    @JavascriptInterface
    override fun saveImage(value: String) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { saveImageAction(it, value) }
        }
    }

    /**
     * Also not part of the interface. It pages upward from maxId, where queryMessageList pages
     * from minId.
     */
    @JavascriptInterface
    fun queryMessageListAsc(topicId: String, maxId: String, size: Int, callBack: String) {
        Timber.i("queryMessageListAsc $topicId $maxId $size $callBack")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { queryMessageListAscAction(it, this@JavaScriptBridge, callBack, topicId, maxId, size) }
        }
    }

    /**
     * Returns a fixed value without inspecting the device.
     */
    @JavascriptInterface
    override fun getDeviceType(): Int {
        return 0
    }

    /**
     * Returns a fixed string, not a value read from the package.
     */
    @JavascriptInterface
    override fun getVersionName(): String {
        return "1.0.25"
    }

    @JavascriptInterface
    override fun openPage(route: String, isClose: Boolean) {
        Timber.i("openPage=>$isClose,$route")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { openPageAction(it, route, isClose) }
        }
    }

    @JavascriptInterface
    override fun closePage() {
        Timber.e("closePage ${mActivity?.javaClass?.name}")
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            mActivity?.let { closePageFinish(it) }
        }
    }

    /**
     * Unlike closePage(), this passes a page number to closePageApp and does not need a bound
     * activity.
     */
    @JavascriptInterface
    override fun closePage(page: Int) {
        mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            closePageApp(page)
        }
    }

    @JavascriptInterface
    override fun jumpLogin(route: String) {
        Timber.i("jumpLogin->$route loginActivityOpened =>$loginActivityOpened ")

        // Only one login page is opened at a time. The flag is cleared again only by loginSuccess
        // or logout.
        if (loginActivityOpened.compareAndSet(false, true)) {
            mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                mActivity?.let { JumpLoginAction(it, this@JavaScriptBridge, route).run() }
            }
        }
    }

    /**
     * Notifies the page only on a transition from paused to resumed. For example, after bind,
     * onResume does nothing; after onPause followed by onResume, the page's onResume() is
     * evaluated once.
     */
    override fun onResume() {
        Timber.i("onResume")
        if (recycled) {
            return
        }
        if (resume.compareAndSet(false, true)) {
            val script = "onResume()".toScript()
            Timber.e(script)
            mWebView?.evaluateJavascript(
                script,
                null
            )
        }
    }

    /**
     * Clears the flag so the next onResume counts as a return from pause.
     */
    override fun onPause() {
        Timber.i("onPause")
        resume.set(false)
    }

    /**
     * Returns true when the result belongs to this bridge, so the caller can skip its own
     * handling; any other request code returns false.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        Timber.e("onActivityResult->requestCode->$requestCode resultCode->$resultCode ")
        // A released bridge still claims its own request codes but acts on neither of them.
        if(recycled) {
            return requestCode == DOODLE_REQUEST || requestCode == QR_CODE
        }
        if (requestCode == QR_CODE) {
            val dataCode = data?.getStringExtra("data")/*扫码的值*/
            val callBack = data?.getStringExtra("callBack")/*扫码的回调*/

            // A result without a scanned value or a callback name is consumed silently.
            if (dataCode == null || callBack == null) {
                return true
            }
            mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                mActivity?.evaluateCallBack(this@JavaScriptBridge, callBack, dataCode)
            }

            return true
        } else if (requestCode == DOODLE_REQUEST) {
            // The request is copied to a local before launching, so the coroutine works with the
            // request that was current when the result arrived.
            val snapShotDoodleRequest = snapShotDoodleRequest
            if (snapShotDoodleRequest != null) {
                mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                    mActivity?.handleSnapShotDoodleResult(
                        snapShotDoodleRequest,
                        this@JavaScriptBridge,
                        resultCode,
                        data
                    )
                }
            }
            return true
        }
        return false
    }

    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Returns whatever the gallery helper reports about handling this permission result.
        return galleryHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        /** 涂鸦的请求码 */
        const val DOODLE_REQUEST = 0x1001

        /** 二维码解析的请求码 */
        const val QR_CODE = 0x2001

        private const val BRIDGE_NAME = "app"
        /**
         * Result payload used when a doodle operation fails.
         */
        internal const val DOODLE_ERROR = "{\"success\":false,\"code\":0}"
        private lateinit var mApplication: AppApplication
        private lateinit var mLocalProject: LocalProject

        /** 播放页是否已打开 */
        val playActivityOpen: AtomicBoolean = AtomicBoolean(false)

        /** 登录页是否已打开 */
        val loginActivityOpened: AtomicBoolean = AtomicBoolean(false)

        /**
         * In-memory storage for get/put/remove. It is shared by all bridges, not persisted, and
         * concurrent so that calls from several WebViews' bridge threads do not need locking.
         */
        val keyStorage = ConcurrentHashMap<String, String>()
        /**
         * Null until init() runs. setStorage, getStorage and removeStorage fall back to doing
         * nothing or returning "" while it is null.
         */
        var mStorage: SharedPreferences? = null
            private set


        /**
         * Must run once before any route() call, because route() reads the lateinit fields set
         * here.
         */
        fun init(application: AppApplication) {
            mApplication = application
            // The local project root is the parent of the external cache directory. Both must be
            // non-null, or the !! operators throw.
            mLocalProject = LocalProject(mApplication.externalCacheDir!!.parent!!, "holosens")
            mStorage =
                mApplication.getSharedPreferences("JavaScriptBridge", Context.MODE_PRIVATE)
        }

        /**
         * Returns a new, unbound bridge each time; the caller must call bind() before loading the
         * page.
         */
        fun obtain(): JavaScriptBridge {
            return JavaScriptBridge()
        }
    }

}
