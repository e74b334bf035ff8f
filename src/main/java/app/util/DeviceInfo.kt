package app.util

import android.os.Build

object DeviceInfo {
    fun getModel(): String {
        // Build.MODEL is the end-user-visible model name set by the manufacturer.
        return Build.MODEL
    }
}
