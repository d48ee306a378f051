/*
 * Suspends a coroutine until the user answers a runtime permission request, and returns whether
 * the asked permissions were granted. request checks each permission on the main thread and
 * returns true at once if none is denied. Otherwise it stores the continuation and adds a
 * FragmentPermission that holds this object as its listener. When that fragment calls
 * onPermissionGrant, the fragment is removed by its tag and the stored continuation is resumed.
 * The continuation is held in a single field, so a newer request replaces the one stored before
 * it.
 */
package core.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class Permission : PermissionListener {

    private val mContext: Context
    private var mFragmentManager: FragmentManager
    private var mCancellableContinuation: CancellableContinuation<Boolean>? = null

    constructor(activity: AppCompatActivity) {
        mFragmentManager = activity.supportFragmentManager
        mContext = activity.applicationContext
    }

    constructor(fragment: Fragment) {
        mFragmentManager = fragment.childFragmentManager
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // constructor must run after attachment.
        mContext = fragment.requireContext()
    }

    /**
     * 申请权限
     * @param permissions Array<String>
     * @return Boolean
     */
    suspend fun request(permissions: Array<String>) = withContext(Dispatchers.Main) {
        val requestPermissions = arrayListOf<String>()
        permissions.forEach {
            val result = ContextCompat.checkSelfPermission(mContext, it)
            // For example, with CAMERA granted and RECORD_AUDIO denied, only RECORD_AUDIO is added
            // and passed to the fragment.
            if (result == PackageManager.PERMISSION_DENIED) {
                requestPermissions.add(it)
            }
        }
        if (requestPermissions.isEmpty()) {
            return@withContext true
        }
        suspendCancellableCoroutine<Boolean> {
            mCancellableContinuation = it
            mFragmentManager.beginTransaction().add(
                FragmentPermission.newInstance(
                    this@Permission,
                    requestPermissions.toTypedArray()
                ), "permission_request"
            ).commit()
        }
    }

    /**
     * 权限申请结果
     */
    override fun onPermissionGrant(granted: Boolean) {
        mFragmentManager.findFragmentByTag("permission_request")?.let {
            mFragmentManager.beginTransaction().remove(it).commit()
        }
        mCancellableContinuation?.let {
            // The isActive check keeps an already resumed continuation from being resumed a second
            // time, which would throw.
            if (it.isActive)
                it.resume(granted)
        }
    }


}
