/*
 * Runs CoreFacade's entry points under Robolectric and checks that each call lands on the
 * component ComponentRegistry holds for the SdkInstance passed in. Every test builds its own
 * instance with a distinct app id, so components it changes are not the ones other tests read. The
 * "other" and "not-logged-in" instances check that a second instance does not see those changes.
 * The rich-notification test puts a recording handler into GarbeToManager's static field for the
 * duration of one call.
 */
package core

import android.content.Context
import android.os.Bundle
import garbeto.GarbeToHandler
import garbeto.GarbeToManager
import meta.MetaData
import model.Attribute
import model.AttributeType
import model.NotificationPayload
import model.SdkInstance
import model.SdkOptions
import model.SdkSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import payload.OfferPayload

@RunWith(RobolectricTestRunner::class)
class CoreFacadeTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Instances built here differ only in app id; options are always enabled with settings 0L.
     */
    private fun instance(appId: String) = SdkInstance(appId, SdkOptions(true, SdkSettings(0L)))

    @Test
    fun campaignIsFoundByNameAmongThoseOfItsInstance() {
        val sdk = instance("campaigns")
        // Stores a campaign JSON under the name "spring" in this instance's push handler.
        // getCampaign then finds it by that name.
        ComponentRegistry.getPushHandler(context, sdk).putJson("spring", JSONObject().put("title", "Sale"))

        assertEquals("Sale", CoreFacade.getCampaign(context, sdk, "spring")!!.payload.getString("title"))
        assertNull(CoreFacade.getCampaign(context, sdk, "winter"))
        // The same name asked through a different instance gives null, so campaigns are looked up
        // per instance.
        assertNull(CoreFacade.getCampaign(context, instance("other"), "spring"))
    }

    @Test
    fun receivedPayloadIsStoredForItsInstanceEvenWhenNull() {
        val sdk = instance("payloads")
        val payload = OfferPayload("label", null, "title", null, "content", null, emptyMap())

        CoreFacade.onPayloadReceived(context, sdk, payload)
        assertSame(payload, ComponentRegistry.getStorage(context, sdk).offerPayload)

        // A null payload replaces the stored one rather than being skipped, so the earlier offer
        // is gone afterwards.
        CoreFacade.onPayloadReceived(context, sdk, null)
        assertNull(ComponentRegistry.getStorage(context, sdk).offerPayload)
    }

    @Test
    fun pushIsHandedOnToTheRichNotificationModuleWithItsInstance() {
        val sdk = instance("push")
        val bundle = Bundle().apply { putString("campaign", "spring") }
        val received = mutableListOf<Pair<Bundle, SdkInstance>>()
        // Only onPushReceived records anything. The other methods return true or do nothing,
        // because this test does not reach them.
        val module = object : GarbeToHandler {
            override fun showGarbeTo(context: Context, notificationPayload: NotificationPayload, sdkInstance: SdkInstance) = true
            override fun showGarbeToForMeta(context: Context, metaData: MetaData, sdkInstance: SdkInstance) = true
            override fun onLogout(context: Context, sdkInstance: SdkInstance) {}
            override fun onPushReceived(context: Context, payload: Bundle, sdkInstance: SdkInstance) {
                received.add(payload to sdkInstance)
            }
        }
        // The module is optional and found by reflection; here it is set in the manager's place.
        val handlerField = GarbeToManager::class.java.getDeclaredField("handler").apply { isAccessible = true }
        // The receiver is null, so handler is a static field. The finally below sets it back to
        // null, so later tests do not see this stub.
        handlerField.set(null, module)
        try {
            CoreFacade.handlePush(context, sdk, bundle)
        } finally {
            handlerField.set(null, null)
        }

        // Exactly one push was forwarded, with the very bundle and instance given to handlePush.
        assertEquals(listOf(bundle to sdk), received)
    }

    @Test
    fun logoutStopsTheAnalyticsOfTheInstance() {
        val sdk = instance("logout")
        val analytics = ComponentRegistry.getAnalytics(sdk)
        // Starting first makes isStarted false afterwards, which shows that logout stopped this
        // instance's analytics.
        analytics.start(context)

        CoreFacade.onLogout(context, sdk)

        assertFalse(analytics.isStarted)
    }

    @Test
    fun loginRefreshesTheFeaturesOfTheInstance() {
        val sdk = instance("login")
        // A refresh during onLogin leaves lastRefreshTime at or after this moment. An instance
        // that never logged in keeps 0L.
        val before = System.currentTimeMillis()

        CoreFacade.onLogin(context, sdk)

        assertTrue(ComponentRegistry.getFeatureHandler(sdk).lastRefreshTime >= before)
        assertEquals(0L, ComponentRegistry.getFeatureHandler(instance("not-logged-in")).lastRefreshTime)
    }

    @Test
    fun userAttributeIsSetOnTheInstanceTaggedDevice() {
        val sdk = instance("attributes")

        // The plain value 3 is expected back wrapped in an Attribute of type DEVICE, under the
        // same name.
        CoreFacade.setUserAttribute(context, "plan", 3, sdk)

        assertEquals(
            Attribute("plan", 3, AttributeType.DEVICE),
            ComponentRegistry.getAnalytics(sdk).dispatcher().userAttributes["plan"],
        )
    }
}
