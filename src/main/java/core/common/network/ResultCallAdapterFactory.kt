/*
 * Retrofit adapter factory that claims only methods returning Call<Result<...>> and hands them to
 * ResultCallAdapter. Any other return type yields null, so Retrofit moves on to its next
 * registered factory.
 */
package core.common.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) {
            return null
        }

        require(returnType is ParameterizedType) {
            ("Call return type must be parameterized"
                    + " as Call<Foo> or Call<? extends Foo>")
        }

        // For Call<? extends Result<X>> the upper bound is Result<X>, so wildcard declarations
        // match too.
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != Result::class.java) {
            return null
        }

        return ResultCallAdapter<Any>(resultType)
    }

}
