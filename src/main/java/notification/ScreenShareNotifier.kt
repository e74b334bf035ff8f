/*
 * Posts an ongoing, silent, low-importance notification for screen sharing and returns its id
 * together with the Notification. showNotification first makes sure the channel exists, then
 * builds the notification and posts it under a fixed id.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import kotlin.Pair
import resources.Drawables

internal object ScreenShareNotifier {
    private fun buildNotification(context: Context): Notification {
        return NotificationCompat.Builder(context, "screen_share")
            .setPriority(1)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .setSmallIcon(Drawables.ic_baseline_videocam_24)
            .setContentTitle("Screen Share")
            .setContentText("Recording")
            .setSilent(true)
            .build()
    }

    private fun createChannel(context: Context) {
        // Channels exist only from API 26. Below that, no channel is created and
        // NotificationCompat ignores the "screen_share" channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "screen_share",
                "Confero",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                // The notification shows on a secure lock screen, but its sensitive content is
                // hidden there.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showNotification(context: Context): Pair<Int, Notification> {
        // With a fixed id, a repeated call updates the notification already posted instead of
        // adding a second one.
        val notificationId = 1337
        createChannel(context)
        val notification = buildNotification(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
        return Pair(notificationId, notification)
    }
}
