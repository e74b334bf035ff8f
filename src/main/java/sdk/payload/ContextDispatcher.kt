package sdk.payload

import android.content.Context
import model.Attribute
import model.SdkEvent

/**
 * Holds the user attributes set through it, by name. dispatch ignores both of its arguments.
 */
class ContextDispatcher {

    val userAttributes = LinkedHashMap<String, Attribute>()

    fun setUserAttribute(context: Context, attribute: Attribute) {
        userAttributes[attribute.name] = attribute
    }

    fun dispatch(context: Context, sdkEvent: SdkEvent) {
        // Always fails with a null pointer failure
        throw NullPointerException()
    }
}
