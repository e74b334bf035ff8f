/*
 * Checks that GarbeToManager forwards each call to an optional GarbeToHandler when one is set, and
 * returns false or does nothing when none is. The second test writes a fake handler into the
 * manager's static handler field by reflection. The fake records every call it receives, and the
 * test clears the field in a finally block so that the first test's no-module state holds whatever
 * the run order.
 */
package garbeto

import android.content.Context
import android.os.Bundle
import meta.MetaData
import model.NotificationPayload
import model.SdkInstance
import model.SdkOptions
import model.SdkSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GarbeToManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val sdk = SdkInstance("app", SdkOptions(true, SdkSettings(0L)))

    @Test
    fun withoutTheModuleNothingIsShownAndTheOtherCallsDoNothing() {
        // With the handler field null, both show calls must report false, and logout and push must
        // only return without throwing.
        assertFalse(GarbeToManager.isHandlerLoaded)
        assertFalse(GarbeToManager.showGarbeTo(context, NotificationPayload(), sdk))
        assertFalse(GarbeToManager.showGarbeToForMeta(context, MetaData(), sdk))
        GarbeToManager.handleLogout(context, sdk)
        GarbeToManager.handlePushReceived(context, Bundle(), sdk)
    }

    @Test
    fun withTheModuleEveryCallReachesIt() {
        val calls = mutableListOf<String>()
        // Each override records its call, adding the instance key or the payload id where one is
        // passed, so the final list proves the arguments reach the handler unchanged.
        val module = object : GarbeToHandler {
            override fun showGarbeTo(context: Context, notificationPayload: NotificationPayload, sdkInstance: SdkInstance): Boolean {
                calls.add("show ${sdkInstance.instanceKey()}")
                return true
            }
            override fun showGarbeToForMeta(context: Context, metaData: MetaData, sdkInstance: SdkInstance): Boolean {
                calls.add("showForMeta")
                return false
            }
            override fun onLogout(context: Context, sdkInstance: SdkInstance) {
                calls.add("logout")
            }
            override fun onPushReceived(context: Context, payload: Bundle, sdkInstance: SdkInstance) {
                calls.add("push ${payload.getString("id")}")
            }
        }
        // The module is optional and found by reflection; here it is set in the manager's place.
        val handlerField = GarbeToManager::class.java.getDeclaredField("handler").apply { isAccessible = true }
        // The field is static, so it is set with a null receiver.
        handlerField.set(null, module)
        try {
            assertTrue(GarbeToManager.isHandlerLoaded)
            assertTrue(GarbeToManager.showGarbeTo(context, NotificationPayload(), sdk))
            // The fake returns false here, so this proves the manager passes on the handler's
            // answer rather than a fixed true.
            assertFalse(GarbeToManager.showGarbeToForMeta(context, MetaData(), sdk))
            GarbeToManager.handleLogout(context, sdk)
            GarbeToManager.handlePushReceived(context, Bundle().apply { putString("id", "7") }, sdk)
        } finally {
            // Clearing the field restores the no-module state for later tests in the same JVM,
            // even when an assertion above fails.
            handlerField.set(null, null)
        }

        assertEquals(listOf("show app", "showForMeta", "logout", "push 7"), calls)
    }
}
