package io.evbenor.core.media

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import notification.ScreenShareNotifier

/**
 * Foreground service that holds the screen capture while it runs: it shows the screen share
 * notification, then hands the capture permission to the data callback.
 */
class ScreenCaptureService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val (id, notification) = ScreenShareNotifier.showNotification(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(id, notification)
        }
        @Suppress("DEPRECATION")
        dataCallback?.invoke(intent?.getParcelableExtra(EXTRA_RESULT_DATA))
        return START_NOT_STICKY
    }

    companion object {
        internal const val EXTRA_RESULT_DATA = "screen_capture_result"
        private var dataCallback: ((Intent?) -> Unit)? = null

        fun setDataCallback(callback: (Intent?) -> Unit) {
            dataCallback = callback
        }
    }
}
