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

/** Enabling and disabling one's own video and audio through the plug-in, as another peer and one's own self events see it. */
@RunWith(RobolectricTestRunner::class)
class OwnMediaTest {
    private val hosts = mutableListOf<PluginHost>()

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    @After
    fun release() = hosts.forEach { it.close() }

    /** Peer A toggles its [field] on the socket-service (or room-node) room with [enable] / [disable]; B's participant events and A's self events follow. */
    private fun ownMediaReachesBothPeers(enable: String, disable: String, field: String, useHive: Boolean = true) {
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
        val self = { a.events["selfEvents"].orEmpty().map { it.toString() } }
        assertTrue(self().toString(), a.pumpUntil(10_000) { self().indexOfFirst { "$field=true" in it } in 0 until self().indexOfLast { "$field=false" in it } })
    }

    @Test
    fun enableAndDisableOwnVideo() = ownMediaReachesBothPeers("startVideoCapture", "stopVideo", "videoEnabled")

    @Test
    fun enableAndDisableOwnAudio() = ownMediaReachesBothPeers("releaseVideoDevices", "closeCamera", "audioEnabled")

    /** On the room-node room B hears of A's producer through the server's consumer pushes. */
    @Test
    fun enableAndDisableOwnVideoOnRoomNode() = ownMediaReachesBothPeers("startVideoCapture", "stopVideo", "videoEnabled", useHive = false)

    @Test
    fun enableAndDisableOwnAudioOnRoomNode() = ownMediaReachesBothPeers("releaseVideoDevices", "closeCamera", "audioEnabled", useHive = false)

    /** A join and a leave, with no screen share, send the peer's self events no screen-share event. */
    @Test
    fun joinAndLeaveSendNoScreenShareEvent() {
        val room = room(useHive = true)
        val a = initialised(room, participant(room, host = true)).also { hosts += it }
        a.call("addSelfEventsListener")
        a.call("start"); assertNotNull(a.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        a.call("stop"); assertNotNull(a.awaitEvent("roomEvents", "onMeetingRoomLeaveCompleted"))
        assertTrue(a.names("selfEvents").toString(), a.names("selfEvents").none { it.startsWith("onScreenShare") })
    }
}
