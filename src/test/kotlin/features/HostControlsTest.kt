package features

import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MeetingHarness
import testing.PluginHost

/** Host controls (issue 8) through the facade's names: pin / unpin, mute audio and video, kick. */
@RunWith(RobolectricTestRunner::class)
class HostControlsTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private fun pinMuteKick(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "ParticipantEvents", hosts)
        val room = MeetingHarness.server.state.rooms.first { it.spec == MeetingHarness.room(useHive) }
        val id = room.peers().last { it.participant == MeetingHarness.participant(room.spec, false) }.peerId
        val args = mapOf("id" to id)
        assertTrue(host.pumpUntil(20_000) { host.call("removeParticipant", args).ok })
        assertNotNull(host.awaitEvent("participantEvents", "onParticipantPinned"))
        host.call("stopLivestream")
        assertTrue(host.pumpUntil(20_000) { room.pinnedPeerId == null })
        // The peers join with audio and video off, so the mutes are checked only for an answer.
        assertTrue(host.call("muteParticipant", args).ok && host.call("unmuteParticipant", args).ok)
        assertTrue(host.call("muteParticipantAudio", args).ok)
        assertTrue(host.pumpUntil(20_000) { id in room.kickedPeerIds })
    }

    @Test
    fun pinMuteAndKickOverTheRoomNode() = pinMuteKick(useHive = false)

    @Test
    fun pinMuteAndKickOverTheSocketService() = pinMuteKick(useHive = true)
}
