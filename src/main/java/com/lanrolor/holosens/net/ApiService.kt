/*
 * Declares the Retrofit endpoints that CommonApi.API_SERVICE implements. Both are suspend
 * functions, so callers must run them inside a coroutine.
 */
package com.lanrolor.holosens.net

import com.dratelor.jvplay.vo.GetLiveUrlResponse

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * Sends all five values as query parameters of a GET and decodes the JSON body into this
     * package's Response wrapper, not Retrofit's.
     */
    @GET("qqs-im/api/user/v20/register.json")
    suspend fun register(
        @Query("appId") appId: String,
        @Query("appKey") appKey: String,
        @Query("username") username: String,
        @Query("deviceId") deviceId: String,
        @Query("face") face: String
    ): Response<String>

    @POST
    @FormUrlEncoded
    suspend fun getLiveUrl(
        @Url url: String,
        @Field("deviceId") deviceId: String,
        @Field("channelId") channelId: String,
        @Field("streamType") streamType: String
    ): GetLiveUrlResponse
}
