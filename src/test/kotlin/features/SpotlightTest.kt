/*
 * Checks that an active tab set by one joined peer reaches the other peer, once over each channel.
 * setTab sends a unique tab id through the method channel. It then pumps the other peer until an
 * onActiveTabUpdateOld event carrying that id arrives. Last, it checks the tab type on that event.
 */
package features

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.PluginHost

/** Spotlight: the host sets the active tab and the other peer gets it. */
@RunWith(RobolectricTestRunner::class)
class SpotlightTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private fun setTab(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "MeetingRoomEvents", hosts)
        // nanoTime keeps the id unique, so an update left over from an earlier test in the same
        // room cannot satisfy the wait.
        val id = "tab-${System.nanoTime()}"
        assertTrue(host.call("setActiveTab", mapOf("id" to id, "type" to "PLUGIN")).ok)
        assertTrue(other.pumpUntil(20_000) {
            other.events.getValue("roomEvents").toList().any { it["name"] == "onActiveTabUpdateOld" && (it["args"] as Map<*, *>)["id"] == id }
        })
        val update = other.events.getValue("roomEvents").last { it["name"] == "onActiveTabUpdateOld" }
        // The tab type goes out as "PLUGIN" and must come back lower-cased.
        assertEquals("plugin", (update["args"] as Map<*, *>)["tabType"])
    }

    @Test
    fun theActiveTabReachesTheOtherPeerOverTheRoomNode() = setTab(useHive = false)

    @Test
    fun theActiveTabReachesTheOtherPeerOverTheSocketService() = setTab(useHive = true)
}
