package media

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
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Issue 7: enabling and disabling one's own video and audio through the plug-in, as another peer sees it. */
@RunWith(RobolectricTestRunner::class)
class OwnMediaTest {
    private val hosts = mutableListOf<PluginHost>()

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    @After
    fun release() = hosts.forEach { it.close() }

    /** Peer A toggles its [field] on the socket-service (or room-node) room with [enable] / [disable]; B's participant events follow. */
    private fun ownMediaReachesTheOtherPeer(enable: String, disable: String, field: String, useHive: Boolean = true): PluginHost {
        val room = room(useHive)
        val a = initialised(room, participant(room, host = true)).also { hosts += it }
        val b = initialised(room, participant(room, host = false)).also { hosts += it }
        b.call("addParticipantEventsListener")
        a.call("addSelfEventsListener")
        a.call("start"); assertNotNull(a.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        b.call("start"); assertNotNull(b.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        val seen = { state: Boolean, from: Int ->
            b.pumpUntil(10_000) { b.events["participantEvents"].orEmpty().drop(from).any { "$field=$state" in it.toString() } }
        }
        var from = b.events["participantEvents"].orEmpty().size
        assertTrue(a.call(enable).ok)
        assertTrue("$field on reaches the other peer", seen(true, from))
        from = b.events["participantEvents"].orEmpty().size
        assertTrue(a.call(disable).ok)
        assertTrue("$field off reaches the other peer", seen(false, from))
        return a
    }

    @Test
    fun enableAndDisableOwnVideo() { ownMediaReachesTheOtherPeer("startVideoCapture", "stopVideo", "videoEnabled") }

    /** On the room-node room B hears of A's producer through the server's consumer pushes; A's self events follow too. */
    private fun onRoomNode(enable: String, disable: String, field: String) {
        val a = ownMediaReachesTheOtherPeer(enable, disable, field, useHive = false)
        val self = a.events["selfEvents"].orEmpty().map { it.toString() }
        assertTrue(self.toString(), self.indexOfFirst { "$field=true" in it } in 0 until self.indexOfLast { "$field=false" in it })
    }

    @Test
    fun enableAndDisableOwnVideoOnRoomNode() = onRoomNode("startVideoCapture", "stopVideo", "videoEnabled")

    @Test
    fun enableAndDisableOwnAudioOnRoomNode() = onRoomNode("releaseVideoDevices", "closeCamera", "audioEnabled")
}
