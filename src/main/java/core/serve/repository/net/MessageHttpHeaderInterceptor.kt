package core.serve.repository.net

import core.serve.stub.CoreInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends who calls the IM server with every request: the IM token (empty before register), the
 * app key, the account and the device id.
 */
class MessageHttpHeaderInterceptor(private val mInfo: CoreInfo) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("token", mInfo.token)
            .header("appKey", mInfo.appKey)
            .header("username", mInfo.account)
            .header("deviceId", mInfo.deviceUuid)
            .build()
        return chain.proceed(request)
    }
}
