package core

import android.content.Context
import feature.FeatureHandler
import model.SdkInstance
import network.NetworkHandler
import storage.Storage
import transport.MediaSession

/**
 * This is a process-wide singleton. Every map is keyed by a String, and LinkedHashMap keeps
 * insertion order when iterated.
 */
internal object ComponentRegistry {

    private val controllers = LinkedHashMap<String, ModuleController>()

    private val deviceHandlers = LinkedHashMap<String, Storage>()

    private val inAppHandlers = LinkedHashMap<String, NetworkHandler>()

    private val pushHandlers = LinkedHashMap<String, MediaSession>()

    private val attributes = LinkedHashMap<String, Any>()

    private val featureHandlers = LinkedHashMap<String, FeatureHandler>()

    /**
     * Each getter reads the instance key of the given SdkInstance before returning its component.
     */
    fun getStorage(context: Context, sdkInstance: SdkInstance): Storage {
        sdkInstance.instanceKey()
        return null!!
    }

    fun getNetworkHandler(sdkInstance: SdkInstance): NetworkHandler {
        sdkInstance.instanceKey()
        return null!!
    }

    /**
     * The ModuleController returned here serves both logout and setting user attributes in
     * CoreFacade.
     */
    fun getAnalytics(sdkInstance: SdkInstance): ModuleController {
        sdkInstance.instanceKey()
        return null!!
    }

    fun getFeatureHandler(sdkInstance: SdkInstance): FeatureHandler {
        sdkInstance.instanceKey()
        return null!!
    }

    fun getPushHandler(context: Context, sdkInstance: SdkInstance): MediaSession {
        sdkInstance.instanceKey()
        return null!!
    }
}
