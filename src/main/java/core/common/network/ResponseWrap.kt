/*
 * Copies the HTTP status code and message into the Result body. If the body is empty, it returns a
 * fresh successful Response whose Result holds only that status.
 */
package core.common.network

import retrofit2.Response

internal fun Response<Result<Any>>.wrapResponse(): Response<Result<Any>> {
    val response = this
    val body = response.body()
    return if (body == null) {
        //body为空时构造只带http状态的Result
        Response.success(
            Result(
                httpCode = response.code(),
                httpMessage = response.message()
            )
        )
    } else {
        //把http状态写入body
        body.apply {
            httpCode = response.code()
            httpMessage = response.message()
        }
        response
    }
}
