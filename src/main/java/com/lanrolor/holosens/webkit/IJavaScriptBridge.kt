/*
 * Declares the contract between a web page and the native side: key-value storage, file and image
 * transfer, video playback, chat topics, page navigation, and loading or toast UI. Many members
 * take their callback as a String name rather than a function. evaluateCallBack is the suspending
 * member that takes such a name along with arguments. The suspend members can run only inside a
 * coroutine: route, reload, evaluateCallBack, and the live-URL and snapshot calls. The lifecycle
 * hooks onResume, onPause, onActivityResult and release let a host forward its own events.
 */
package com.lanrolor.holosens.webkit

import android.content.Intent

import com.dratelor.jvplay.vo.GetLiveUrlResponse

import kotlin.coroutines.Continuation

/**
 * Page-facing bridge. The suspend members can only be called from a coroutine.
 */
interface IJavaScriptBridge {
    /**
     * The operator form lets callers write bridge[key]. The return type is nullable, so callers
     * must handle a missing value.
     */
    operator fun get(key: String): String?
    fun put(key: String, value: String)

    /**
     * This member is declared to throw InterruptedException, as is getPushToken, so a Java caller
     * must catch or declare the checked exception.
     */
    @Throws(InterruptedException::class)
    fun getStorage(key: String): String?

    @Throws(InterruptedException::class)
    fun getPushToken(): String?

    fun uploadFile(paths: String, callBack: String)

    //文件上传
    fun uploadImage(id: String, url: String, folder: String, localFile: String, callBack: String?)

    fun getPushType(): Int

    fun scanQRCode(callBack: String)

    fun setStorage(key: String, value: String?)

    fun removeStorage(key: String)

    fun remove(key: String)

    fun clearAddressData()
    /**
     * route and reload are suspend, unlike openPage and closePage, so navigating through them
     * needs a coroutine scope.
     */
    suspend fun route(name: String)
    fun release()
    /**
     * Holds Continuation<String> objects keyed by String. Each stored continuation stays suspended
     * until something resumes it with a String, so an entry that is never resumed leaves its
     * coroutine waiting.
     */
    val mMap: MutableMap<String, Continuation<String>>

    fun funCallBack(uuid: String, code: Int, data: String)

    fun viewPicture(json: String)

    fun loginSuccess(appToken: String, account: String, password: String, name: String?, face: String?)

    fun logout()

    fun onResume()

    fun onPause()
    suspend fun reload()
    fun goBack(): Boolean
    fun closePage()
    fun closePage(page: Int)
    fun getVersionName(): String

    fun readFile(filePath: String): String?

    //通讯录接口
    fun queryEmployeeInfo(companyId: String, phone: String, callBack: String)

    //分页查询部门公司列表
    fun queryDepartmentList(companyId: Long, departmentId: Long, callBack: String)

    //搜索部门公司
    fun queryOrganizationLike(keyword: String, callBack: String)

    fun toast(json: String)

    fun toastBanner(title: String, content: String)

    fun showLoading()

    fun showLoading(message: String)

    fun hideLoading()

    fun refreshParent()

    fun jumpLogin(route: String)

    fun openPage(route: String, isClose: Boolean)

    fun playLive(deviceId: String, channel: String)

    /**
     * Overloads like this one, and those for playRecord, showLoading, sharePic, selectPic and
     * updateMessageState, stand in for optional arguments. The value the shorter form uses is left
     * to the implementation.
     */
    fun playLive(deviceId: String, channel: String, stream: Int)

    //录像回放
    fun playRecord(deviceId: String, channel: String, begin: Long, end: Long)

    fun playRecord(deviceId: String, channel: String, begin: Long, end: Long, stream: Int)
    fun getDeviceType(): Int

    fun openPlayer(route: String)
    fun setRefreshEnable(isEnable: Boolean)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    //获取企业信息列表
    fun getCompanyList(callBack: String)

    //打开地图
    fun openBaiduMap(data: String)

    //获取当前位置
    fun requestLocation(callBack: String)

    //第三方h5
    fun openH5(json: String)

    fun openPlayerAndRecord(route: String)

    //建群
    fun createTopic(users: String, callBack: String)

    //发送文本消息
    fun sendMessageText(topicId: String, content: String, callBack: String)

    //查询消息列表
    fun getMessageListData(callBack: String)

    //获取总的消息未读数
    fun allMessageUnreadNumber(callBack: String)

    fun updateMessageState(topicId: String, msgId: String)

    fun updateMessageState(topicId: String)

    //加载更多消息
    fun queryMessageList(topicId: String, minId: String, size: Int, callBack: String)

    fun doodle(callBack: String, uploadUrl: String, folder: String, id: Int, url: String)

    fun snapShotAndDoodle(callBack: String, uploadUrl: String, folder: String, id: Int)

    //分享图片
    fun sharePic(title: String, value: String)

    //分享图片
    fun sharePic(value: String)

    //获取图片并压缩
    fun selectPic(factor: Float, callBack: String)

    //获取本地相册图片
    fun selectPic(callBack: String)

    //保存图片到本地
    fun saveImage(value: String)

    //底部按钮
    fun selector(json: String)

    //退出此话题
    fun quitTopic(topicId: String, callBack: String)

    fun setTopicReserved(topicId: String, enable: Int, callBack: String)

    //开启消息免打扰
    fun setTopicNotify(topicId: String, enable: Int, callBack: String)

    //设置是否置顶聊天
    fun setTopicFixTop(topicId: String, enable: Int, callBack: String)

    //修改群名称
    fun setTopicName(topicId: String, name: String, callBack: String)

    //查询群成员
    fun queryTopicUser(topicId: String, callBack: String)

    //删除群成员
    fun kickOutTopic(topicId: String, users: String, callBack: String)

    //添加群成员
    fun addTopicUser(topicId: String, users: String, callBack: String)

    //设置群管理员
    fun changeTopicManager(topicId: String, username: String, callBack: String)

    fun clearMessage(topicId: String)

    fun getReservedTopic(callBack: String)

    //获取当前话题
    fun getTopic(topicId: String, callBack: String)

    //查询聊天记录
    fun queryChatHistory(topicId: String, keyword: String, callBack: String)

    /**
     * Takes the callback name and any number of nullable arguments. Because it is suspend, it must
     * be called from a coroutine, unlike the plain callBack-taking methods above.
     */
    suspend fun evaluateCallBack(name: String, vararg params: Any?)
    /**
     * Both this and getLiveUrl return nullable values, so callers must handle null. getLiveUrl
     * yields a GetLiveUrlResponse for a given device, channel and stream type.
     */
    suspend fun getLiveUrlApiUrl(): String?

    suspend fun getLiveUrl(deviceId: String, channelId: Int, streamType: Int): GetLiveUrlResponse?
    suspend fun snapShotAndUpload(): Boolean

}
