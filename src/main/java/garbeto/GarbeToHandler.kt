package garbeto

import android.content.Context
import android.os.Bundle
import meta.MetaData
import model.NotificationPayload
import model.SdkInstance

/**
 * @suppress
 */
internal interface GarbeToHandler {
    /**
     * Displays a rich push-notification.
     *
     * @param context The android [Context]
     * @param notificationPayload [NotificationPayload] parsed push payload
     * @param sdkInstance The SDK Instance
     */
    fun showGarbeTo(
        context: Context,
        notificationPayload: NotificationPayload,
        sdkInstance: SdkInstance
    ): Boolean

    /**
     * Displays a rich push-notification.
     *
     * @param context The android [Context]
     * @param metaData The MetaData Object of Rich Push Notification
     * @param sdkInstance The SDK Instance
     */
    fun showGarbeToForMeta(
        context: Context,
        metaData: MetaData,
        sdkInstance: SdkInstance
    ): Boolean

    /**
     * Handles logout of account.
     *
     * @param context The android [Context]
     * @param sdkInstance The SDK Instance
     */
    fun onLogout(context: Context, sdkInstance: SdkInstance)

    /**
     * @param context The android [Context]
     * @param payload FCM payload received
     * @param sdkInstance The SDK Instance.
     */
    fun onPushReceived(context: Context, payload: Bundle, sdkInstance: SdkInstance)
}
