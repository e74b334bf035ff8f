/*
 * Starts and stops a livestream from the host peer over each room kind. The test calls startAudio
 * to start and releaseAudioDevice to stop, and expects each to reply Reply(null). It checks both
 * the started and ended events and the state carried by the latest onLiveStreamStateUpdate.
 */
package features

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.PluginHost

/** Livestream: start, stop and state through the plug-in. */
@RunWith(RobolectricTestRunner::class)
class LivestreamTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    /** The state the last onLiveStreamStateUpdate told [peer]. */
    private fun state(peer: PluginHost): Any? = peer.events.getValue("livestreamEvents").toList()
        .lastOrNull { it["name"] == "onLiveStreamStateUpdate" }?.let { ((it["args"] as Map<*, *>)["data"] as Map<*, *>)["state"] }

    private fun startStop(useHive: Boolean) {
        val host = joinedPeers(useHive, "LivestreamEvents", hosts).first
        assertEquals(PluginHost.Reply(null), host.call("startAudio"))
        assertNotNull(host.awaitEvent("livestreamEvents", "onLiveStreamStarted"))
        // The state is polled because the update carrying it can arrive after the started event.
        assertTrue(host.pumpUntil(10_000) { state(host) == "started" })
        assertEquals(PluginHost.Reply(null), host.call("releaseAudioDevice"))
        assertNotNull(host.awaitEvent("livestreamEvents", "onLiveStreamEnded"))
        assertTrue(host.pumpUntil(10_000) { state(host) == "stopped" })
    }

    @Test
    fun livestreamStartsAndStopsOverTheRoomNode() = startStop(useHive = false)

    @Test
    fun livestreamStartsAndStopsOverTheSocketService() = startStop(useHive = true)
}
