/*
 * Covers the page's basic bridge calls on a started app. These are toasts and the loading dialog,
 * page and persistent storage, the signed-in state across a restart, the ways of signing out, app
 * information, opening and closing screens, and resuming waiting coroutines. The tests get the
 * page object, the WebView and its shadow, the test server and helpers such as loaded and loads
 * from BridgeTest. Effects are checked through Robolectric shadows, the fragment manager and the
 * values on CoreServe.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrolor.holosens.AppHost
import com.lanrolor.holosens.R
import com.lanrolor.holosens.activity.H5Activity
import com.lanrolor.holosens.activity.H5WithTitleActivity
import com.lanrolor.holosens.webkit.vo.H5Request
import core.serve.CoreServe
import core.serve.client.MessageClient
import core.serve.client.stopWebSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 5: a start signed in (job 1), and the page's basic calls through `window.app` (jobs 2-7). */
class PageBasicsTest : BridgeTest() {

    /**
     * The loading dialog is a fragment tagged DialogFragmentProgress, so null here means it is
     * hidden.
     */
    private fun progress() = index.supportFragmentManager.findFragmentByTag("DialogFragmentProgress")

    @Test
    fun toastBannerAndLoading() {
        page.toast("你好")
        waitFor { ShadowToast.getTextOfLatestToast() == "你好" }
        page.toastBanner("通知", "有新消息")
        waitFor { ShadowToast.getLatestToast().view?.findViewById<TextView>(R.id.txtContent)?.text == "有新消息" }
        assertEquals("通知", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtTitle)!!.text)

        page.showLoading()
        waitFor { progress()?.view != null }
        val message = { progress()!!.requireView().findViewById<TextView>(R.id.progressMessage)!!.text.toString() }
        // Called without an argument, showLoading shows its default text. A second call with text
        // changes the message of the same dialog.
        assertEquals("提交中...", message())
        page.showLoading("上传中")
        waitFor { message() == "上传中" }
        page.hideLoading()
        waitFor { progress() == null }
    }

    @Test
    fun pageStorage() {
        page.put("k", "v")
        assertEquals("v", page.get("k"))
        page.remove("k")
        assertNull(page.get("k"))

        page.setStorage("s", "1")
        assertEquals("1", page.getStorage("s"))
        page.removeStorage("s")
        // The two stores behave differently once a key is removed: get answers null, while
        // getStorage answers an empty string.
        assertEquals("", page.getStorage("s"))

        page.setStorage("companyId", "2")
        // Setting companyId through page storage is expected to reach CoreServe.companyId.
        waitFor { CoreServe.companyId == "2" }
        signIn(A)
        // A sign-in puts an ImToken beginning with tk- into the page's storage.
        assertTrue(page.getStorage("ImToken").startsWith("tk-"))
    }

    @Test
    fun signedInTheNextStartOpensHomeWithTheSocket() {
        pageLogin(A)
        // the process ends: its page and its socket go, what it stored stays
        stopApp()
        // The socket is stopped separately and the server polled until server.online(A) is false,
        // so the final online check can only pass on a new connection.
        off { MessageClient.stopWebSocket() }
        waitFor { !server.online(A) }
        // After CoreServe.init and a new start, the stored sign-in leads the page to the home
        // route instead of login, and the socket comes back.
        CoreServe.init(app)
        startApp()
        assertTrue(shadow.lastLoadedUrl.endsWith("/holosens/index.html#/home"))
        waitFor { server.online(A) }
    }

    @Test
    fun session() {
        assertTrue(shadow.lastLoadedUrl.endsWith("/holosens/index.html#/login"))
        pageLogin(A)
        // the company is the stored user's default company
        assertEquals("1", CoreServe.companyId)
        at("#/home")
        // Three ways out are each followed by a fresh sign-in: logout, jumpLogin and a kick from
        // the server. Each must load a login route and leave CoreServe.isLogin() false. logout is
        // expected to load #/Login with a capital L, unlike the other two.
        page.logout()
        loads("#/Login")
        assertFalse(CoreServe.isLogin())
        waitFor { !server.online(A) }

        pageLogin(A)
        at("#/home")
        page.jumpLogin("login")
        loads("#/login")
        assertFalse(CoreServe.isLogin())

        pageLogin(A)
        at("#/home")
        server.kick(A)
        loads("#/login")
        assertFalse(CoreServe.isLogin())
    }

    /** The page goes to [route] by itself, as its own router does after a sign-in. */
    private fun at(route: String) {
        // Keeps the loaded URL up to the fragment, appends route, and then waits through loaded.
        web!!.loadUrl(shadow.lastLoadedUrl.substringBefore("#") + route)
        loaded()
    }

    @Test
    fun appInformation() {
        assertEquals(0, page.getPushType())
        assertEquals("none", page.getPushToken())
        assertEquals("1.0.25", page.getVersionName())
        assertEquals(0, page.getDeviceType())
    }

    @Test
    fun navigation() {
        page.openH5("""{"url":"http://127.0.0.1:1/x","title":"第三方"}""")
        // openH5 starts H5WithTitleActivity and passes an H5Request extra carrying the given
        // title.
        val h5 = waitForStarted()
        assertEquals(H5WithTitleActivity::class.java.name, h5.component!!.className)
        assertEquals("第三方", h5.getParcelableExtra<H5Request>("request")!!.title)
        // the screen shows the page it was given under the title it was given
        val screen = Robolectric.buildActivity(H5WithTitleActivity::class.java, h5).setup()
        val titled = screen.get()
        val titledWeb = titled.findViewById<WebView>(R.id.webView)!!
        waitFor { titledWeb.url != null }
        AppHost.finishPage(titledWeb)
        // The toolbar title is only checked after AppHost.finishPage has been called on that
        // screen's WebView.
        waitFor { titled.findViewById<TextView>(R.id.toolBarTitle)!!.text == "第三方" }
        screen.pause().stop().destroy()

        // openPage with false starts H5Activity, with the route in the JUMP_URL extra.
        page.openPage("phoneBook/detail", false)
        val open = waitForStarted()
        assertEquals(H5Activity::class.java.name, open.component!!.className)
        assertEquals("phoneBook/detail", open.getStringExtra("JUMP_URL"))

        // a page opened on an http route: it carries the session's token
        signIn(A)
        val other = h5("http://127.0.0.1:1/y?a=1")
        // The existing query is kept, and the token is appended after an ampersand.
        assertEquals("http://127.0.0.1:1/y?a=1&token=app-token", loaded())
        page.setRefreshEnable(true)
        waitFor { other.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled }
        val indexWeb = index.mJavaScriptBridge!!.mWebView
        page.refreshParent()
        // refreshParent reloads the index WebView exactly once, counted by the shadow's
        // reloadInvocations.
        waitFor { shadowOf(indexWeb).reloadInvocations == 1 }
        page.closePage()
        waitFor { other.isFinishing }

        val top = h5("http://127.0.0.1:1/z")
        // web is pointed back at the index's WebView, so closePage(1) is called from the page
        // below and closes the screen above it.
        web = indexWeb
        page.closePage(1)
        waitFor { top.isFinishing }
        page.openPage("a", true)
        // openPage with true ends by finishing the index screen itself.
        waitFor { index.isFinishing }
    }

    /**
     * Builds an H5Activity on route and waits until its WebView has a URL. It then makes that
     * WebView the target of the page calls that follow.
     */
    private fun h5(route: String): H5Activity {
        val activity = Robolectric.buildActivity(H5Activity::class.java, Intent().putExtra("JUMP_URL", route)).setup().get()
        waitFor { activity.findViewById<WebView>(R.id.webView)?.url != null }
        web = activity.findViewById(R.id.webView)
        return activity
    }

    private fun waitForStarted(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the value is captured inside the
        // wait rather than read a second time.
        waitFor { shadowOf(index).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun funCallBack() {
        val wait = { uuid: String ->
            CoroutineScope(Dispatchers.Main).async { runCatching { suspendCancellableCoroutine<String> { page.mMap[uuid] = it } } }
        }
        val ok = wait("u1")
        val failed = wait("u2")
        // runFor lets both coroutines reach suspension, so mMap holds both keys before funCallBack
        // looks them up.
        runFor(20)
        page.funCallBack("u1", 0, "done")
        // Code 0 resumes the waiter with the text. Code 1 resumes it with an exception whose
        // message is the text.
        page.funCallBack("u2", 1, "refused")
        waitFor { ok.isCompleted && failed.isCompleted }
        assertEquals("done", runBlocking { ok.await() }.getOrThrow())
        assertEquals("refused", runBlocking { failed.await() }.exceptionOrNull()!!.message)
    }
}
