/*
 * Keeps one lazily made component of each kind per SDK instance, looked up by the instance key.
 * Repeated calls with the same instance return the same object, so any state a component holds is
 * shared by every caller for that instance.
 */
package core

import android.content.Context
import feature.FeatureHandler
import model.SdkInstance
import network.NetworkHandler
import storage.Storage
import transport.MediaSession

internal object ComponentRegistry {

    /**
     * ModuleController per instance key, handed out by getAnalytics. Because it is reused, the
     * started flag that login and logout flows change persists between calls.
     */
    private val controllers = LinkedHashMap<String, ModuleController>()

    /**
     * Storage objects made by getStorage, kept under the same keys as the other maps.
     */
    private val deviceHandlers = LinkedHashMap<String, Storage>()

    private val inAppHandlers = LinkedHashMap<String, NetworkHandler>()

    /**
     * MediaSession objects made by getPushHandler; CoreFacade looks up campaigns through them.
     */
    private val pushHandlers = LinkedHashMap<String, MediaSession>()

    private val attributes = LinkedHashMap<String, Any>()

    private val featureHandlers = LinkedHashMap<String, FeatureHandler>()

    /**
     * Each getter returns the component kept under the instance key of the given SdkInstance,
     * made on first use.
     */
    fun getStorage(context: Context, sdkInstance: SdkInstance): Storage {
        return deviceHandlers.getOrPut(sdkInstance.instanceKey()) { Storage() }
    }

    fun getNetworkHandler(sdkInstance: SdkInstance): NetworkHandler {
        return inAppHandlers.getOrPut(sdkInstance.instanceKey()) { NetworkHandler() }
    }

    fun getAnalytics(sdkInstance: SdkInstance): ModuleController {
        return controllers.getOrPut(sdkInstance.instanceKey()) { ModuleController() }
    }

    fun getFeatureHandler(sdkInstance: SdkInstance): FeatureHandler {
        return featureHandlers.getOrPut(sdkInstance.instanceKey()) { FeatureHandler() }
    }

    fun getPushHandler(context: Context, sdkInstance: SdkInstance): MediaSession {
        return pushHandlers.getOrPut(sdkInstance.instanceKey()) { MediaSession() }
    }
}
