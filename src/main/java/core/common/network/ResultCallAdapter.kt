/*
 * Wraps a Retrofit call whose body is a Result so that responses from both execute and enqueue
 * pass through wrapResponse before they reach the caller. ResultCall forwards every other Call
 * method to the delegate, and failures reach the callback unchanged.
 */
package core.common.network

import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts `Call<Result<T>>` so that every response passes through [wrapResponse]: the body is never
 * null and carries the HTTP status.
 */
class ResultCallAdapter<T>(private val type: Type) : CallAdapter<Result<T>, Call<Result<T>>> {

    override fun responseType(): Type = type

    override fun adapt(call: Call<Result<T>>): Call<Result<T>> = ResultCall(call)

    private class ResultCall<T>(private val delegate: Call<Result<T>>) : Call<Result<T>> {

        // Casting to Result<Any> lets one untyped wrapResponse serve every T. Generics are erased
        // at run time, so these casts check nothing.
        @Suppress("UNCHECKED_CAST")
        private fun wrap(response: Response<Result<T>>): Response<Result<T>> =
            (response as Response<Result<Any>>).wrapResponse() as Response<Result<T>>

        override fun execute(): Response<Result<T>> = wrap(delegate.execute())

        override fun enqueue(callback: Callback<Result<T>>) {
            delegate.enqueue(object : Callback<Result<T>> {
                override fun onResponse(call: Call<Result<T>>, response: Response<Result<T>>) {
                    // The callback is handed this wrapper rather than the delegate, so a clone or
                    // cancel made through it stays wrapped.
                    callback.onResponse(this@ResultCall, wrap(response))
                }

                override fun onFailure(call: Call<Result<T>>, t: Throwable) {
                    callback.onFailure(this@ResultCall, t)
                }
            })
        }

        override fun clone(): Call<Result<T>> = ResultCall(delegate.clone())
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
