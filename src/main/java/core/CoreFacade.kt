/*
 * Entry points that route each call to the component the registry keeps for the given SdkInstance,
 * creating it on first use. Payloads go to Storage, push bundles to PushProcessor, logout to the
 * analytics controller and attributes to its dispatcher.
 */
package core

import android.content.Context
import android.os.Bundle
import feature.FeatureManager
import model.Attribute
import model.AttributeType
import model.Campaign
import model.SdkInstance
import payload.OfferPayload
import push.PushProcessor

object CoreFacade {

    fun getCampaign(context: Context, sdkInstance: SdkInstance, name: String): Campaign? {
        // Returns null when the session has no campaign under that name.
        return ComponentRegistry.getPushHandler(context, sdkInstance).findByName(name)
    }

    fun onPayloadReceived(
        context: Context,
        sdkInstance: SdkInstance,
        coreOfferPayload: OfferPayload?,
    ) {
        // Storing runs before the loop, so the payload is kept even when the loop throws.
        ComponentRegistry.getStorage(context, sdkInstance).store(coreOfferPayload)
        // The lookup for the first registered instance is not implemented and always throws.
        for (instance in SdkInstanceHolder.instances.values) {
            instance.instanceKey()
            null!!
        }
    }

    fun handlePush(context: Context, sdkInstance: SdkInstance, pushPayload: Bundle) {
        PushProcessor.processPayload(context, pushPayload, sdkInstance)
    }

    fun onLogout(context: Context, sdkInstance: SdkInstance) {
        // Clears the started flag on the controller shared by this instance.
        ComponentRegistry.getAnalytics(sdkInstance).stop(context)
    }

    fun onLogin(context: Context, sdkInstance: SdkInstance) {
        FeatureManager.refresh(context, sdkInstance)
    }

    fun setUserAttribute(
        context: Context,
        attributeName: String,
        attributeValue: Any,
        sdkInstance: SdkInstance,
    ) {
        // The attribute is always tagged DEVICE, whatever the value's type.
        ComponentRegistry.getAnalytics(sdkInstance)
            .dispatcher()
            .setUserAttribute(context, Attribute(attributeName, attributeValue, AttributeType.DEVICE))
    }
}
