/*
 * Forwards rich-notification display, logout and push-received calls to a handler object created
 * by reflection once, when this object is first used. If that class cannot be loaded or
 * instantiated, handler stays null for the rest of the process. Both show methods then return
 * false and the other two calls do nothing, so callers can check isHandlerLoaded or the returned
 * Boolean to fall back.
 */
package garbeto

import android.content.Context
import android.os.Bundle
import logging.Logger
import meta.MetaData
import model.NotificationPayload
import model.SdkInstance

/**
 * @suppress
 */
internal object GarbeToManager {
    private var handler: GarbeToHandler? = null

    init {
        loadHandler()
    }

    // The rich notification module is optional; it is looked up by reflection.
    private fun loadHandler() {
        try {
            val className = "com.moengage.garbeto.internal.GarbeToHandlerImpl"
            // Any exception here, including a missing class or a failed cast, is caught below and
            // leaves handler null; loadHandler runs only from init, so loading is never retried.
            handler = Class.forName(className).newInstance() as GarbeToHandler
        } catch (e: Exception) {
            Logger.log(3) {
                "PushBase_6.5.0_GarbeToManager loadHandler() : GarbeTo module not found."
            }
        }
    }

    val isHandlerLoaded: Boolean
        get() {
            return handler != null
        }

    fun showGarbeTo(
        context: Context,
        notificationPayload: NotificationPayload,
        sdkInstance: SdkInstance
    ): Boolean {
        return handler?.showGarbeTo(context, notificationPayload, sdkInstance) ?: false
    }

    fun showGarbeToForMeta(
        context: Context,
        metaData: MetaData,
        sdkInstance: SdkInstance
    ): Boolean {
        return handler?.showGarbeToForMeta(context, metaData, sdkInstance) ?: false
    }

    fun handleLogout(context: Context, sdkInstance: SdkInstance) {
        handler?.onLogout(context, sdkInstance)
    }

    fun handlePushReceived(context: Context, payload: Bundle, sdkInstance: SdkInstance) {
        handler?.onPushReceived(context, payload, sdkInstance)
    }
}
