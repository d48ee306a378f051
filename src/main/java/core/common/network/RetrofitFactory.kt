/*
 * Builds Retrofit services and the OkHttp settings behind them. createOkHttpClient returns a
 * configured builder that callers may extend. createService then builds the client and attaches
 * Gson conversion plus the Result call adapter. createSSLSocketFactory wraps the platform's
 * default trust checks with logging.
 */
package core.common.network

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * @description : 文件描述：初始化全局的Retrofit
 */
object RetrofitFactory {

    //使用inline reified可以实现直接用T.class判定
    inline fun <reified T> createService(baseUrl: HttpUrl, builder: OkHttpClient.Builder): T {
        // builder.build() runs here, so interceptors or SSL settings must be added beforehand, and
        // each call creates a new client and Retrofit instance.
        return Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .client(builder.build()).build().create(T::class.java)
    }

    /**
     * 创建全局Builder 默认20秒超时
     */
    fun createOkHttpClient(debug: Boolean = false, maxIdleConnections: Int = 5): OkHttpClient.Builder =
        createOkHttpClient(debug, 20, maxIdleConnections)

    fun createOkHttpClient(
        debug: Boolean, timeoutSeconds: Long, maxIdleConnections: Int
    ): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        builder.followRedirects(true)//超时时间
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)//最大空闲连接数
            .connectionPool(ConnectionPool(maxIdleConnections, 1, TimeUnit.MINUTES))
        if (debug) {//调试模式加入日志拦截器
            // BODY level logs full request and response bodies through Timber.
            builder.addInterceptor(
                HttpLoggingInterceptor { Timber.i(it) }.setLevel(HttpLoggingInterceptor.Level.BODY)
            )
        }
        return builder
    }

    fun createSSLSocketFactory(): SSLSocketFactory? {
        var ssfFactory: SSLSocketFactory? = null
        try {
            val sc: SSLContext = SSLContext.getInstance("SSL")
            // Null key managers mean no client certificate is offered.
            sc.init(null, arrayOf<TrustManager>(LoggingTrustManager()), SecureRandom())
            ssfFactory = sc.socketFactory
        } catch (e: Exception) {
            // On failure the error is printed and null is returned, so callers must handle a
            // missing factory.
            e.printStackTrace()
        }
        return ssfFactory
    }

    private class LoggingTrustManager : X509TrustManager {
        private val delegate: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
                // A null KeyStore loads the platform's default trusted CA certificates.
                init(null as KeyStore?)
            }.trustManagers.filterIsInstance<X509TrustManager>().first()

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            Timber.d("checkClientTrusted %s", authType)
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            Timber.d("checkServerTrusted ")
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            Timber.d("getAcceptedIssuers ")
            return delegate.acceptedIssuers
        }
    }
}
