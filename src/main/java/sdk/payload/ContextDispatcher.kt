package sdk.payload

import android.content.Context
import model.SdkEvent

/**
 * Holds no state. dispatch ignores both of its arguments.
 */
class ContextDispatcher {

    fun dispatch(context: Context, sdkEvent: SdkEvent) {
        // Always fails with a null pointer failure
        throw NullPointerException()
    }
}
