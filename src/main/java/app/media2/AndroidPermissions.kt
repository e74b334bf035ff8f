/*
 * Maps the app's Permission values to Android manifest permission names, checks them against the
 * activity, and asks the system for them. A request shows the system prompt and then starts a
 * countdown timer on the main thread that rechecks every permission once a second. The granted
 * callback runs as soon as all of them hold; otherwise, when the 30 seconds run out, a last check
 * picks granted or denied. hasPermission is the single check used both by callers and by the
 * timer.
 */
package app.media2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import controllers.MediaPermission
import controllers.Permission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AndroidPermissions(private val activity: Activity): PermissionsUtils {
    /**
     * Storage and Bluetooth depend on the running API level. STORAGE becomes
     * MANAGE_EXTERNAL_STORAGE on API 30 (R) and later, else WRITE_EXTERNAL_STORAGE. BLUETOOTH
     * becomes BLUETOOTH_CONNECT on API 31 (S) and later, else BLUETOOTH.
     */
    private fun toManifestPermission(permission: Permission) = when (permission.type) {
        MediaPermission.CAMERA -> Manifest.permission.CAMERA
        MediaPermission.MICROPHONE -> Manifest.permission.RECORD_AUDIO
        MediaPermission.STORAGE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            Manifest.permission.MANAGE_EXTERNAL_STORAGE else Manifest.permission.WRITE_EXTERNAL_STORAGE
        MediaPermission.BLUETOOTH -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH
    }

    private fun isPermissionGranted(context: Context, permission: Permission): Boolean {
        val manifestPermission = toManifestPermission(permission)
        return ContextCompat.checkSelfPermission(context, manifestPermission) == PackageManager.PERMISSION_GRANTED
    }

    // Polls every second until all permissions are granted or the timer runs out
    private class PermissionPollTimer(
        val permissions: List<Permission>,
        val onPermissionsGranted: () -> Unit,
        val androidPermissions: AndroidPermissions,
        val onPermissionsDenied: () -> Unit,
    ) : CountDownTimer(30 * 1000.toLong(), 1000) { // 30 seconds timeout for permission polling

        /**
         * Each tick rechecks every permission from scratch, so a grant the user gives in the
         * system dialog is seen within about a second.
         */
        override fun onTick(millisUntilFinished: Long) {
            val deniedPermissions = mutableListOf<Permission>()
            val grantedPermissions = mutableListOf<Permission>()

            permissions.forEach { permission ->
                if (androidPermissions.hasPermission(permission)) {
                    grantedPermissions.add(permission)
                } else {
                    deniedPermissions.add(permission)
                }
            }

            // With none denied, the granted callback runs and cancel stops the ticks, so the
            // callback is not repeated on each later tick.
            if (deniedPermissions.isEmpty()) {
                onPermissionsGranted()
                cancel()
            }
        }

        /**
         * Runs once the 30 seconds pass without a cancel. For example, camera granted and
         * microphone still denied at that point means the denied callback runs.
         */
        override fun onFinish() {
            val deniedPermissions = mutableListOf<Permission>()
            val grantedPermissions = mutableListOf<Permission>()

            permissions.forEach { permission ->
                if (androidPermissions.hasPermission(permission)) {
                    grantedPermissions.add(permission)
                } else {
                    deniedPermissions.add(permission)
                }
            }

            if (deniedPermissions.isEmpty()) {
                onPermissionsGranted()
            } else {
                onPermissionsDenied()
            }
        }
    }

    @SuppressLint("NewApi")
    private fun startPermissionPolling(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ) {
        // The timer is not kept anywhere, so only its own success check can stop it early.
        PermissionPollTimer(
            permissions,
            onPermissionsGranted,
            this,
            onPermissionsDenied
        ).start()
    }

    override fun hasPermission(permission: Permission): Boolean {
        return isPermissionGranted(activity, permission)
    }

    override fun isAndroid12OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    override fun requestPermissions(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        // The result is found by the polling timer below, not by this request code, which only
        // tags the system request.
        val requestCode = 111

        val manifestPermissions = permissions.map { toManifestPermission(it) }.toTypedArray()
        activity.requestPermissions(manifestPermissions, requestCode)

        // CountDownTimer posts its ticks through a Handler tied to the thread that builds it, so
        // building it on Main keeps every callback on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            startPermissionPolling(permissions, onPermissionsGranted, onPermissionsDenied)
        }

        // Always true; whether permission was given arrives only through the two callbacks.
        return true
    }
}
