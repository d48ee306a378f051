/*
 * Keeps app-wide state in the companion object and runs startup in two stages. The shared
 * lifecycle callbacks track the open activities, which isIndexTop, closePage and getPreActivity
 * read. A push route waits in a single slot until it is read once. Toasts go through a bounded
 * channel. onCreate sets mApplication, starts activity tracking, wraps the crash handler and sets
 * up CoreServe and the crash reporter. startUp must come later, after mApplication is set: it runs
 * the remaining SDK setup once on the main thread and attaches the observer that finally shows
 * queued toasts.
 */
package com.lanrolor.holosens

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.asLiveData
import androidx.multidex.MultiDexApplication

import cn.finalteam.galleryfinal.CoreConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.ThemeConfig
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import com.lanrolor.holosens.webkit.JavaScriptBridge
import com.mob.MobSDK
import com.tencent.bugly.crashreport.CrashReport

import core.download.DownLoadManager
import core.serve.CoreServe

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import timber.log.Timber

import valvozo.push.PushUtil

class AppApplication : MultiDexApplication() {
    companion object {
        /**
         * Set in onCreate; reading it earlier, for example through the companion startUp, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mApplication: AppApplication
        /**
         * A single instance, registered in onCreate, whose activityList is read and changed by the
         * helpers below.
         */
        private val mAppLifecycleCallbacks = AppLifecycleCallbacks()

        /**
         * True only when exactly two activities are tracked, no matter which ones.
         */
        val isIndexTop: Boolean
            get() = mAppLifecycleCallbacks.activityList.size == 2

        val isIndexFront: Boolean
            get() = mAppLifecycleCallbacks.indexActivityState

        private var pushJump: String? = null

        fun pushJump(route: String) {
            pushJump = route
        }

        /**
         * Reads the route and clears it, so a second call returns null until pushJump is called
         * again.
         */
        fun getJump(): String? {
            val url = pushJump
            pushJump = null
            return url
        }

        /**
         * Shares one local image file through the share UI, with SSO disabled, and reports failure
         * or cancel with a toast.
         */
        fun showShareImage(title: String, shareImageFile: File) {
            val oks = OnekeyShare()
            //关闭sso授权
            oks.disableSSOWhenAuthorize()

            oks.setShareContentCustomizeCallback { platform, paramsToShare ->
                paramsToShare.setImagePath(shareImageFile.absolutePath)
                paramsToShare.shareType = Platform.SHARE_IMAGE
            }

            oks.setCallback(object : PlatformActionListener {
                override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                    Timber.e(throwable)
                    Toast.makeText(mApplication, "分享失败", Toast.LENGTH_SHORT).show()
                }

                override fun onCancel(platform: Platform, i: Int) {
                    Toast.makeText(mApplication, "分享取消", Toast.LENGTH_SHORT).show()
                }

                // Success is ignored, so no toast is shown.
                override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {}
            })
            // 启动分享GUI
            MobSDK.getContext()?.let { oks.show(it) }
        }

        /**
         * Holds at most 5 pending toasts and drops the oldest when full, so trySend never fails for
         * lack of space. Messages sent before startUp wait here until the observer below is
         * attached.
         */
        private val flow: Channel<ToastInfo> = Channel(5, BufferOverflow.DROP_OLDEST)

        /**
         * Type 0 marks a plain centered toast; trySend reports a failure through its result, which
         * is ignored here.
         */
        fun toast(msg: String) {
            try {
                flow.trySend(ToastInfo("", msg, 0))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Type 1 sends the message to the banner branch of the observer in startUp.
         */
        fun toastBanner(title: String, content: String) {
            try {
                flow.trySend(ToastInfo(title, content, 1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        suspend fun startUp() {
            mApplication.startUp()
        }

        /**
         * finish must run on the main thread, but closePage calls it from an IO context.
         */
        private suspend fun Activity.suspendFinish() {
            withContext(Dispatchers.Main) {
                finish()
            }
        }

        /**
         * Finishes up to count activities, starting from the top of the stack. With three tracked
         * and count 2, indices 2 and then 1 are removed and finished. With count 0 or less,
         * nothing changes.
         */
        suspend fun closePage(count: Int) {
            withContext(Dispatchers.IO) {
                var pop = 1
                for (index in mAppLifecycleCallbacks.activityList.size - 1 downTo 0) {
                    if (pop <= count) {
                        val activity = mAppLifecycleCallbacks.activityList.removeAt(index)
                        activity.suspendFinish()
                        pop++
                    } else {
                        break
                    }
                }
            }
        }

        /**
         * Returns the entry just before this one in the list, or null if this is first. If this is
         * not tracked at all, the loop runs to the end and returns the last entry.
         */
        fun Activity.getPreActivity(): Activity? {
            var activity: Activity? = null
            for (act in mAppLifecycleCallbacks.activityList) {
                if (this == act) {
                    break
                } else {
                    activity = act
                }
            }
            Timber.i("refresh=> getPreActivity $activity ")
            return activity
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        mApplication = this
        // Registered before any other setup so that every activity created afterward is tracked.
        registerActivityLifecycleCallbacks(mAppLifecycleCallbacks)
        // The system's handler still gets each crash, so the process ends instead of hanging.
        val systemHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> Timber.d(t.name);e.printStackTrace();systemHandler?.uncaughtException(t, e) }
        CoreServe.init(this)
        // The report server is overridden only when Servers.crashUrl is not null, and before the
        // reporter is initialized.
        Servers.crashUrl?.let { CrashReport.setServerUrl(it) }
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
    }

    private var mInit = false
    private val mMutexInit = Mutex()

    /**
     * The mutex makes concurrent callers wait their turn, and mInit turns every later call into a
     * no-op. mInit is set only at the end, so if any step throws, the flag stays false and the
     * next call runs the whole block again.
     */
    suspend fun startUp() {
        withContext(Dispatchers.Main) {
            mMutexInit.withLock {
                if (!mInit) {

                    DownLoadManager.init(this@AppApplication)
                    CoreServe.startUp(Servers.orgUrl, Servers.imUrl, Servers.wssUrl, "YOUR_APP_KEY", "YOUR_APP_SECRET")
                    JavaScriptBridge.init(this@AppApplication)
                    // Show queued toasts: type 0 as a plain centered toast, otherwise as a top banner
                    flow.receiveAsFlow().asLiveData().observeForever { info ->
                        if (info.type == 0) {
                            // Plain text toast, centered on screen.
                            val toast = Toast.makeText(this@AppApplication, info.content, Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER, 0, 0)
                            toast.show()
                        } else {
                            // Banner toast built from R.layout.layout_toast; the !! calls throw if
                            // the layout lacks txtTitle or txtContent.
                            val toast = Toast(applicationContext)
                            val view = View.inflate(applicationContext, R.layout.layout_toast, null)
                            val title = view.findViewById<TextView>(R.id.txtTitle)!!
                            title.text = info.title
                            val content = view.findViewById<TextView>(R.id.txtContent)!!
                            content.text = info.content
                            toast.view = view
                            // Pinned near the top with a vertical offset of 100.
                            toast.setGravity(Gravity.TOP, 0, 100)
                            toast.duration = Toast.LENGTH_SHORT
                            toast.show()
                        }
                    }
                    //禁止系统字体改变界面大小
                    val res = super.getResources()
                    // setToDefaults resets every field, not just font scale, and fontScale 1.0
                    // then ignores the system font size setting.
                    val configuration = Configuration()
                    configuration.setToDefaults()// 设置默认
                    configuration.fontScale = 1.0f
                    res.updateConfiguration(configuration, res.displayMetrics)
                    // Wraps the default handler installed since onCreate (the crash reporter's), which
                    // still gets each crash after it is printed.
                    val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler { t, e -> Timber.d(t.name);e.printStackTrace();crashHandler?.uncaughtException(t, e) }

                    // Colors for the gallery picker theme: the title color is reused for the fab,
                    // checkbox and crop controls, and a darker shade is used for a pressed fab.
                    val titleColor = Color.parseColor("#EC290B")
                    val fabNormalColor = titleColor
                    val fabPressedColor = Color.parseColor("#D5250A")
                    val themeConfig =
                        ThemeConfig.Builder().setTitleBarBgColor(titleColor).setFabNornalColor(fabNormalColor)
                            .setFabPressedColor(fabPressedColor).setCheckSelectedColor(titleColor)
                            .setCropControlColor(titleColor).build()
                    // getExternalFilesDir can return null when shared storage is unavailable; the
                    // same folder serves both photos taken and the edit cache.
                    val galleryFolder = this@AppApplication.getExternalFilesDir("gallery")
                    val coreConfig =
                        CoreConfig.Builder(this@AppApplication, GlideImageLoader(), themeConfig)
                            .setTakePhotoFolder(galleryFolder).setEditPhotoCacheFolder(galleryFolder)
                            .setPauseOnScrollListener(GlidePauseOnScrollListener(false, true)).build()
                    GalleryFinal.init(coreConfig)

                    PushUtil.init(this@AppApplication)
                    MobSDK.init(this@AppApplication)
                    // Marks startup done only after every step above has finished without
                    // throwing.
                    mInit = true
                }
            }
        }
    }
}
