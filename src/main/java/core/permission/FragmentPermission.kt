/*
 * A headless fragment asks the system for a set of runtime permissions as soon as it is created.
 * It then reports one combined answer to a listener. It must be built through newInstance, so that
 * the permissions array and the listener are set before onCreate runs. onRequestPermissionsResult
 * passes true only when every entry in grantResults is granted.
 */
package core.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment

class FragmentPermission : Fragment() {

    private lateinit var mPermissionListener: PermissionListener
    private lateinit var mPermissions: Array<String>

    companion object {
        @JvmStatic
        fun newInstance(l: PermissionListener, permissions: Array<String>) =
            FragmentPermission().apply {
                this.mPermissions = permissions
                mPermissionListener = l
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after the activity was recreated: no request of this process waits for it.
        if (!::mPermissions.isInitialized) {
            parentFragmentManager.beginTransaction().remove(this).commit()
            return
        }
        with(mPermissions) {
            requestPermissions(this, 1008)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // On an empty grantResults array, all returns true, so the listener then receives true.
        mPermissionListener.onPermissionGrant(grantResults.all {
            it == PackageManager.PERMISSION_GRANTED
        })
    }
}
