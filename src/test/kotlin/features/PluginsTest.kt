package features

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MeetingHarness
import testing.PluginHost

/** Plug-ins (issue 8): list all and active, activate and deactivate one, the other peer sees it. */
@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private fun ids(reply: PluginHost.Reply) = (reply.value as List<*>).map { (it as Map<*, *>)["id"] }

    private fun activateDeactivate(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "PluginEvents", hosts, v2 = true)
        val id = MeetingHarness.data.plugins.first()["id"].toString().trim('"')
        assertTrue(host.pumpUntil(10_000) { ids(host.call("getWaitingPluginMaps")) == listOf(id) })
        assertEquals(emptyList<Any>(), ids(host.call("getPluginMaps")))
        assertTrue(host.call("enablePlugin", mapOf("id" to id)).ok)
        assertNotNull(other.awaitEvent("pluginEvents", "onPluginActivated"))
        assertTrue(other.pumpUntil(10_000) { ids(other.call("getPluginMaps")) == listOf(id) })
        assertTrue(host.call("disablePlugin", mapOf("id" to id)).ok)
        assertNotNull(other.awaitEvent("pluginEvents", "onPluginDeactivated"))
        assertTrue(other.pumpUntil(10_000) { ids(other.call("getPluginMaps")).isEmpty() })
    }

    @Test
    fun aPluginIsActivatedAndDeactivatedForEveryPeerOverTheRoomNode() = activateDeactivate(useHive = false)
}
