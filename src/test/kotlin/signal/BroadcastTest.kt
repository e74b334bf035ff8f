package signal

import android.Manifest
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Broadcasts and reconnects through the plug-in: a broadcast reaches the room's other peer; a dropped connection comes back. */
@RunWith(RobolectricTestRunner::class)
class BroadcastTest {
    private val hosts = mutableListOf<PluginHost>()

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    @After
    fun release() = hosts.forEach { it.close() }

    private fun joined(useHive: Boolean, host: Boolean): PluginHost {
        val room = room(useHive)
        return initialised(room, participant(room, host)).also {
            hosts += it
            it.call("addSelfEventsListener")
            it.call("addParticipantEventsListener")
            it.call("start")
            assertNotNull(it.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        }
    }

    private fun broadcastReachesTheOtherPeer(useHive: Boolean) {
        val sender = joined(useHive, host = true)
        val receiver = joined(useHive, host = false)
        sender.pump(1_000)
        assertEquals(true, sender.call("broadcastMessage", mapOf("type" to "greeting", "payload" to mapOf("text" to "hello", "n" to 2))).ok)
        val event = receiver.awaitEvent("selfEvents", "onRoomMessage")
        assertNotNull("no broadcast on ${if (useHive) "socket service" else "room node"}: ${receiver.names("selfEvents")}", event)
        val args = event!!["args"] as Map<*, *>
        assertEquals("greeting", args["type"])
        val payload = args["payload"] as Map<*, *>
        assertEquals("hello", payload["text"])
    }

    @Test
    fun aBroadcastReachesTheOtherPeerOverTheRoomNode() = broadcastReachesTheOtherPeer(useHive = false)

    @Test
    fun aBroadcastReachesTheOtherPeerOverTheSocketService() = broadcastReachesTheOtherPeer(useHive = true)

    @Suppress("UNCHECKED_CAST")
    private fun joinedIds(host: PluginHost) =
        ((host.call("getParticipantsManager").value as Map<*, *>)["joined"] as List<Map<*, *>>).map { it["id"] }

    /** Runs [act], then pumps until each of [families] (peer to event family) tells [text] after that. */
    private fun told(text: String, vararg families: Pair<PluginHost, String>, act: () -> PluginHost.Reply): Boolean {
        val from = families.map { (h, family) -> h.events[family].orEmpty().size }
        assertTrue(act().ok)
        return families.withIndex().all { (i, f) -> f.first.pumpUntil(10_000) { f.first.events[f.second].orEmpty().drop(from[i]).any { text in it.toString() } } }
    }

    /**
     * The dropped peer (the host, who takes waiting-room requests) comes back with a new peer id; after that
     * each peer's list holds the other and follows its media, and the host's stop and release complete.
     */
    private fun droppedConnectionComesBack(useHive: Boolean) {
        val room = room(useHive)
        val state = MeetingHarness.server.state.rooms.first { it.spec.name == room.name }
        fun peerOf(host: Boolean) = state.peers().last { it.userId == participant(room, host).id }
        val other = joined(useHive, host = false)
        val client = joined(useHive, host = true)
        val peer = peerOf(host = true)
        assertTrue(other.pumpUntil(10_000) { peer.peerId in joinedIds(other) })
        // The other's audio reaches the peer: its media stands before the drop.
        assertTrue("the other's audio", told("args={audioEnabled=true", client to "participantEvents") { other.call("releaseVideoDevices") })
        val heard = client.events["participantEvents"].orEmpty().size
        val from = client.names("roomEvents").size
        if (useHive) peer.socket!!.trySend(Frame.Close(CloseReason(4000, "dropped by the server")))
        else peer.roomNode!!.disconnect()
        assertNotNull("${client.names("roomEvents").drop(from)}", client.awaitEvent("roomEvents", "onReconnectedToMeetingRoom", from = from))

        val otherId = peerOf(host = false).peerId
        assertTrue("${joinedIds(other)}", other.pumpUntil(20_000) { peerOf(host = true).let { it !== peer && it.peerId in joinedIds(other) } })
        assertTrue("${joinedIds(client)}", client.pumpUntil(10_000) { otherId in joinedIds(client) })
        // Media goes both ways again; the reconnected host hears the other's video on and off, and its audio off reaches the other.
        assertTrue("the other's audio again", client.pumpUntil(10_000) { client.events["participantEvents"].orEmpty().drop(heard).any { "args={audioEnabled=true" in it.toString() } })
        assertTrue("the reconnected peer's audio", told("args={audioEnabled=true", other to "participantEvents") { client.call("releaseVideoDevices") })
        listOf("startVideoCapture" to "videoEnabled=true", "stopVideo" to "videoEnabled=false").forEach { (call, text) ->
            assertTrue(call, told("args={$text", client to "participantEvents") { other.call(call) })
        }
        assertTrue("audio off", told("args={audioEnabled=false", other to "selfEvents", client to "participantEvents") {
            client.call("muteParticipant", mapOf("id" to otherId))
        })
        // Nor does the reconnected host list itself under either id.
        assertTrue("${joinedIds(client)}", joinedIds(client).none { it == peer.peerId || it == peerOf(host = true).peerId })
        val mark = other.names("participantEvents").size
        client.call("stop")
        assertNotNull(client.awaitEvent("roomEvents", "onMeetingRoomLeaveCompleted"))
        assertNotNull(other.awaitEvent("participantEvents", "onParticipantLeave", from = mark))
        // Nor does the other list the left peer under either id; release() then releases the host.
        assertTrue("${joinedIds(other)}", other.pumpUntil(10_000) { joinedIds(other).none { it == peer.peerId || it == peerOf(host = true).peerId } })
    }

    @Test
    fun aDroppedSocketServiceConnectionReconnects() = droppedConnectionComesBack(useHive = true)

    @Test
    fun aDroppedRoomNodeConnectionReconnects() = droppedConnectionComesBack(useHive = false)
}
