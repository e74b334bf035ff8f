package feature

import android.content.Context
import core.ComponentRegistry
import model.SdkInstance

/**
 * Refreshes the features of an instance through the FeatureHandler registered for it.
 */
object FeatureManager {
    fun refresh(context: Context, sdkInstance: SdkInstance) {
        ComponentRegistry.getFeatureHandler(sdkInstance).refresh(context)
    }
}
