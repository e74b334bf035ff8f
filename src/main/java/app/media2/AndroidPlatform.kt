/*
 * Adapts a host Activity to PlatformUtils. It exposes the activity and its application, reports
 * build and battery values, reads files into PlatformFile objects and formats times. It also adds
 * a logging step to the process-wide uncaught exception handler. The held activity is its only
 * stored state, and the getters recompute their values on every read.
 */
package app.media2

import android.app.Activity
import android.os.BatteryManager
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import observability.Logger
import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AndroidPlatform(activity: Activity) : PlatformUtils {

    private val hostActivity: Activity = activity

    override val appVersion: String
        get() = "android"
    override val osVersion: String
        get() = "android"

    override val appContext: Any
        get() = hostActivity.application

    override val activity: Any
        get() = hostActivity

    override fun getStringResource(stringToEncode: String): String {
        // Percent-encodes the text as UTF-8 form data, so "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(stringToEncode, "UTF-8")
    }

    override fun getPlayerConfig(path: String): PlatformFile? {
        // The MIME type comes only from the file extension and is null when the extension is
        // unknown; any failure, such as a missing file, is logged and gives null.
        return try {
            val file = File(path)
            val mimeTypeMap = MimeTypeMap.getSingleton()
            val mimeType = mimeTypeMap.getMimeTypeFromExtension(file.extension)
            PlatformFile(
                file.name,
                file.readBytes(),
                file.length(),
                mimeType
            )
        } catch (
            e: Exception
        ) {
            Logger.errorException("DyteAndroidPlatform | getPlatformFile| path=$path", e)
            null
        }
    }

    override fun resetState() {
    // The current handler is captured first so the new one logs and then passes the exception on;
    // each call wraps whatever handler is installed then.
    val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            reportUncaughtException(handler, thread, e)
        }
    }

    private fun reportUncaughtException(handler: Thread.UncaughtExceptionHandler?, t: Thread, e: Throwable) {
        Logger.errorException("unhandled_exception", e)
        handler?.uncaughtException(t, e)
    }

    override val manufacturer: String
        get() = "android-core"
    override val model: String
        get() = "${Build.MANUFACTURER} | ${Build.MODEL}"

    override val deviceId: String
        get() = "${Build.MODEL} | ${Build.MANUFACTURER} | ${Build.VERSION.SDK_INT}"

    override val locale: String
        get() = "${Build.VERSION.SDK_INT}"

    override val packageName: String
        get() {
            // Gives the battery charge percentage as text; requireNotNull throws if the battery
            // service is unavailable.
            val bm = requireNotNull(ContextCompat.getSystemService(hostActivity, BatteryManager::class.java))
            val charLevel: Int = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            return charLevel.toString()
        }

    override val sdkVersion: String
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US).run {
            timeZone = TimeZone.getTimeZone("UTC")
            format(Date())
        }

    override fun runOnMainThread(runnable: () -> Unit) {
        hostActivity.runOnUiThread(runnable)
    }

    /**
     * Reads duration as epoch milliseconds in the default time zone, so 5_400_000 gives "01:30"
     * only in UTC, and a day or more wraps around.
     */
    override fun formatDuration(duration: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(duration))
}
