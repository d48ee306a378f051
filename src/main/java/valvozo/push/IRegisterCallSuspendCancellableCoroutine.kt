/*
 * Links the IRegisterCall callback to a suspended coroutine. success resumes it with the token,
 * and error resumes it with an exception carrying the code and the optional message. The isActive
 * checks skip resuming once the coroutine is cancelled or already resumed.
 */
package valvozo.push

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

import valvozo.push.base.IRegisterCall

class IRegisterCallSuspendCancellableCoroutine(private val cancellableContinuation: CancellableContinuation<String?>): IRegisterCall {

    override fun success(token: String?) {
        if (cancellableContinuation.isActive) {
            cancellableContinuation.resume(token)
        }
    }

    override fun error(code: Long, error: String?) {
        if (cancellableContinuation.isActive) {
            cancellableContinuation.resumeWithException(Exception("code:$code ${error?.let { "error:$error" } ?: ""}"))
        }
    }
}
