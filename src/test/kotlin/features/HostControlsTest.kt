package features

import android.Manifest
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.MeetingHarness
import testing.PluginHost

/** Host controls through the facade's names: pin / unpin, audio and video off, kick, each as the peer named feels it; start after stop. */
@RunWith(RobolectricTestRunner::class)
class HostControlsTest {
    private val hosts = mutableListOf<PluginHost>()

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    @After
    fun release() = hosts.forEach { it.close() }

    /** Pumps until [family] of [h] got, after index [from], an update whose [field] is [state] (not a snapshot of the list, which may hold an older state). */
    private fun told(h: PluginHost, family: String, from: Int, field: String, state: Boolean) =
        h.pumpUntil(20_000) { h.events[family].orEmpty().drop(from).any { (it["args"] as? Map<*, *>)?.get(field) == state } }

    private fun pinMuteKick(useHive: Boolean) {
        val (host, other) = joinedPeers(useHive, "ParticipantEvents", hosts)
        other.call("addSelfEventsListener")
        val room = MeetingHarness.server.state.rooms.first { it.spec == MeetingHarness.room(useHive) }
        val id = room.peers().last { it.participant == MeetingHarness.participant(room.spec, false) }.peerId
        val args = mapOf("id" to id)
        assertTrue(host.pumpUntil(20_000) { host.call("removeParticipant", args).ok })
        assertNotNull(host.awaitEvent("participantEvents", "onParticipantPinned"))
        host.call("stopLivestream")
        assertTrue(host.pumpUntil(20_000) { room.pinnedPeerId == null })
        // The other peer turns its audio or video on; the host turns it off: its audio, everyone's audio, its video, everyone's video.
        for ((enable, field, hostCall) in listOf(
            Triple("releaseVideoDevices", "audioEnabled", "muteParticipant"), Triple("releaseVideoDevices", "audioEnabled", "clearParticipants"),
            Triple("startVideoCapture", "videoEnabled", "unmuteParticipant"), Triple("startVideoCapture", "videoEnabled", "disconnectParticipants"),
        )) {
            var from = host.events["participantEvents"].orEmpty().size
            assertTrue(other.call(enable).ok)
            assertTrue("$field on reaches the host", told(host, "participantEvents", from, field, true))
            from = host.events["participantEvents"].orEmpty().size
            val self = other.events["selfEvents"].orEmpty().size
            assertTrue(hostCall, host.call(hostCall, args).ok)
            assertTrue("$hostCall: the host hears $field off", told(host, "participantEvents", from, field, false))
            assertTrue("$hostCall turns the peer's $field off", told(other, "selfEvents", self, field, false))
        }
        assertTrue(host.call("muteParticipantAudio", args).ok)
        assertNotNull(other.awaitEvent("selfEvents", "onRemovedFromMeeting"))
        assertTrue("the kicked peer leaves the host's list", host.pumpUntil(20_000) {
            ((host.call("getParticipantsManager").value as Map<*, *>)["joined"] as List<*>).none { (it as Map<*, *>)["id"] == id }
        })
    }

    @Test
    fun pinMuteAndKickOverTheRoomNode() = pinMuteKick(useHive = false)

    @Test
    fun pinMuteAndKickOverTheSocketService() = pinMuteKick(useHive = true)

    /**
     * Stopped with mic and camera on, or right after its join (its chat and polls loads still out), the peer leaves
     * with no uncaught exception on any thread through the room node's 20 s request timeout; start after stop joins again.
     */
    @Test
    fun startAfterStopJoinsTheRoomNodeAgain() {
        val (host, other) = joinedPeers(useHive = false, "ParticipantEvents", hosts)
        for ((enable, field) in listOf("releaseVideoDevices" to "audioEnabled", "startVideoCapture" to "videoEnabled")) {
            val from = host.events["participantEvents"].orEmpty().size
            assertTrue(other.call(enable).ok && told(host, "participantEvents", from, field, true))
        }
        val uncaught = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            assertTrue(other.call("stop").ok)
            assertNotNull(host.awaitEvent("participantEvents", "onParticipantLeave"))
            val from = other.events["roomEvents"].orEmpty().size
            val seen = host.events["participantEvents"].orEmpty().size
            // The leave dropped the room listeners; the app adds its own again.
            assertTrue(other.call("addMeetingRoomEventsListener").ok && other.call("start").ok)
            assertNotNull(other.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted", from = from))
            assertNotNull(host.awaitEvent("participantEvents", "onParticipantJoin", from = seen))
            assertTrue(other.call("stop").ok)
            other.pump(25_000)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertTrue(uncaught.joinToString { it.stackTraceToString() }, uncaught.isEmpty())
    }
}
