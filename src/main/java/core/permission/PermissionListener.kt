package core.permission

/**
 * Receives the answer of a runtime-permission request made through [FragmentPermission].
 */
interface PermissionListener {
    fun onPermissionGrant(granted: Boolean)
}
