package push

import android.content.Context
import android.os.Bundle
import garbeto.GarbeToManager
import model.SdkInstance

/**
 * Hands a received push payload on to the rich-notification module, together with its instance.
 */
object PushProcessor {
    fun processPayload(context: Context, payload: Bundle, sdkInstance: SdkInstance) {
        GarbeToManager.handlePushReceived(context, payload, sdkInstance)
    }
}
