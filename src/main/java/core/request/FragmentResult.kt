/*
 * Launches mData from a headless fragment and suspends until the started activity returns. The
 * caller receives an Intent whose "resultCode" extra holds the result code. request stores the
 * continuation and adds this fragment under a tag made from its hash code. After the continuation
 * resumes, the fragment removes itself. If mData is null, onCreate resumes with RESULT_CANCELED.
 * onDestroy does the same when no result has arrived, so the caller is not left suspended.
 */
package core.request

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import timber.log.Timber

class FragmentResult : Fragment() {

    var mData: Intent? = null
    private var mCancellableContinuation: CancellableContinuation<Intent>? = null

    suspend fun request(mFragmentManager: androidx.fragment.app.FragmentManager): Intent =
        withContext(Dispatchers.Main) {

            val currentTag = hashCode().toString()
            Timber.e("currentTag=>$currentTag")
            suspendCancellableCoroutine<Intent> {
                // The continuation is stored before the commit, because onCreate runs only once
                // the commit executes, and it may resume the continuation.
                mCancellableContinuation = it
                mFragmentManager.beginTransaction().add(this@FragmentResult, currentTag).commit()
            }.apply {
                mFragmentManager.beginTransaction().remove(this@FragmentResult).commit()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mData?.let {
            startActivityForResult(it, 1008)
        } ?: run {
            mCancellableContinuation?.let {
                if (it.isActive)
                    it.resume(Intent().apply {
                        putExtra("resultCode", Activity.RESULT_CANCELED)
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1008 -> {
                mCancellableContinuation?.let {
                    if (it.isActive)
                        (data ?: Intent()).apply {
                            putExtra("resultCode", resultCode)
                        }.run {
                            if (resultCode == Activity.RESULT_OK) {
                                mCancellableContinuation?.resume(this)
                            } else {
                                mCancellableContinuation?.resume(this)
                            }
                        }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCancellableContinuation?.let {
            if (it.isActive)
                it.resume(Intent().apply {
                    putExtra("resultCode", Activity.RESULT_CANCELED)
                })
        }
    }
}
