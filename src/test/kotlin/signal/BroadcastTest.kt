package signal

import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** Issue 6's jobs through the plug-in: a broadcast reaches the room's other peer; a dropped connection comes back. */
@RunWith(RobolectricTestRunner::class)
class BroadcastTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private fun joined(useHive: Boolean, host: Boolean): PluginHost {
        val room = room(useHive)
        return initialised(room, participant(room, host)).also {
            hosts += it
            it.call("addSelfEventsListener")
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

    private fun droppedConnectionComesBack(useHive: Boolean) {
        val room = room(useHive)
        val participant = participant(room, host = false)
        val client = joined(useHive, host = false)
        val peer = MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.peers().first { it.userId == participant.id }
        val from = client.names("roomEvents").size
        if (useHive) peer.socket!!.trySend(Frame.Close(CloseReason(4000, "dropped by the server")))
        else peer.roomNode!!.disconnect()
        assertNotNull("${client.names("roomEvents").drop(from)}", client.awaitEvent("roomEvents", "onReconnectedToMeetingRoom", from = from))
    }

    @Test
    fun aDroppedSocketServiceConnectionReconnects() = droppedConnectionComesBack(useHive = true)

    @Test
    fun aDroppedRoomNodeConnectionReconnects() = droppedConnectionComesBack(useHive = false)
}
