/*
 * Gives the device model name from Android's Build class.
 */
package app.util

import android.os.Build

object DeviceInfo {
    val model: String
        get() = Build.MODEL
}
