/*
 * Sets out how to check and request platform permissions with granted and denied callbacks.
 * showDenied and showRationale return false by default and call neither callback, so an
 * implementation that does not override them shows nothing.
 */
package app.media2

import controllers.Permission

internal interface PermissionsUtils {
    fun hasPermission(permission: Permission): Boolean

    fun isAndroid12OrLater(): Boolean

    fun requestPermissions(
        permission: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean

    fun showDenied(
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        return false
    }

    fun showRationale(
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        return false
    }
}
