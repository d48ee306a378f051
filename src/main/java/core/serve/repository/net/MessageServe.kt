package core.serve.repository.net

import core.common.network.Result
import core.serve.vo.Topic
import core.serve.vo.TopicUser
import core.serve.vo.UploadFile

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface MessageServe {

    /**
     * 注册
     */
    @GET("qqs-im/api/user/v20/register.json")
    suspend fun register(
        @Query("appKey") appKey: String,
        @Query("username") username: String,
        @Query("deviceId") deviceId: String,
        @Query("face") face: String
    ): Result<String>


    @FormUrlEncoded
    @POST("qqs-im/api/topic/v20/createTopic.json")
    suspend fun createTopic(
        @Field("username") username: String,
        @Field("receiver") receiver: String,
        @Field("companyId") companyId: String
    ): Result<Topic>


    /**
     * 查询群/话题信息
     * @param topicId 群ID
     * @param lastSyncTime 上一次同步时间
     */
    @FormUrlEncoded
    @POST("qqs-im/api/topic/v20/getTopic.json")
    suspend fun getTopic(
        @Field("topicId") topicId: Long,
        @Field("lastSyncTime") lastSyncTime: Long
    ): Result<Topic>


    /**
     * 获取我的群/话题列表
     * @param username 用户id
     */
    @GET("qqs-im/api/topic/v20/getSavedTopics.json")
    suspend fun getSavedTopics(@Query("username") username: String): Result<List<Topic>>


    /**
     * 修改群名
     * @param topicId 群ID
     * @param name  更改之后的群名
     * @param username 用户id
     */
    @GET("qqs-im/api/topic/setGroupName.json")
    suspend fun setGroupName(
        @Query("topicId") topicId: Long,
        @Query("name") name: String,
        @Query("companyId") companyId: String,
        @Query("username") username: String
    ): Result<Topic>


    /**
     * 获取消息
     * @param lastMsgId 最后一条消息ID
     */
    @FormUrlEncoded
    @POST("qqs-im/api/topicMessage/v20/getMessages.json")
    suspend fun getMessages(@Field("lastMsgId") lastMsgId: Long): Result<List<String>>

    /**
     * 发送消息
     * @param messages 消息
     */
    @FormUrlEncoded
    @POST("qqs-im/api/topicMessage/sendTopicMessage.json")
    suspend fun sendTopicMessage(@Field("messages") messages: String): Result<List<String>>


    /**
     * 文件上传
     * @param parts 文件
     */
    @Multipart
    @POST("qqs-im/uploadFile/uploadImg.json")
    suspend fun uploadFile(@Part parts: List<MultipartBody.Part>): Result<List<UploadFile>>


    /**
     * 设置免打扰或置顶
     * @param topicId 群ID
     * @param username 用户id
     * @param onNotify 是否免打扰
     * @param fixTop 是否置顶
     * @param reserved 是否拨打视频通话
     */
    @GET("qqs-im/api/topicUser/v20/disposableSettingTopicuser.json")
    suspend fun disposableSettingTopicUser(@Query("topicId") topicId: Long, @Query("username") username: String,
                                           @Query("onNotify") onNotify: Int,
                                           @Query("fixTop")fixTop: Int,
                                           @Query("reserved")reserved: Int): Result<Topic>


    /**
     * 设置通知类型
     * @param type 通知类型
     * 通知类型(0关闭, 1 极光, 2 通知栏(轮询), 3 友盟)
     */
    @GET("qqs-im/api/user/saveNotifyType.json")
    suspend fun saveNotifyType(@Query("notifyType") type: Int): Result<Boolean>


    /**
     * 设置管理员
     * @param topicId 群ID
     * @param username 用户id
     * @param changeManager 被设置对象的id
     * @param companyId 集中用户id
     */
    @GET("qqs-im/api/topicUser/changeManager.json")
    suspend fun changeManager(@Query("topicId") topicId: Long, @Query("username") username: String,
                              @Query("changeManager") changeManager: String, @Query("companyId") companyId: String): Result<Topic>

    /**
     * 退出群
     * @param topicId 群ID
     * @param username 用户id
     */
    @GET("qqs-im/api/topic/v20/quitTopic.json")
    suspend fun quitTopic(@Query("topicId") topicId: Long, @Query("username") username: String): Result<Boolean>

    /**
     * 踢人
     * @param topicId 群ID
     * @param username 用户id
     * @param tickOutUserName 被删除用户的id
     * @param orgId 集中用户id
     *
     */
    @GET("qqs-im/api/topicUser/v20/kickOutTopic.json")
    suspend fun kickOutTopic(@Query("topicId") topicId: Long, @Query("username") username: String,
                             @Query("tickOutUserName") tickOutUserName: String, @Query("orgId") orgId: String?): Result<MutableList<TopicUser>>


    /**
     * 添加成员
     * @param topicId 群ID
     * @param username 用户id
     * @param newUsers 添加用户
     * @param orgId 集中用户id
     */
    @GET("qqs-im/api/topicUser/v20/addTopicUser.json")
    suspend fun addTopicUser(@Query("topicId") topicId: Long, @Query("username") username: String,
                             @Query("newUsers") newUsers: String, @Query("orgId") orgId: String?): Result<MutableList<TopicUser>>




}
