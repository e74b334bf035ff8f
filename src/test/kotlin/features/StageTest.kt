package features

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.PeerState
import server.RoomSpec
import server.Stage
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.PluginHost

/** Stage jobs (issue 8) on the WEBINAR room of the socket service, through the plug-in's method channel. */
@RunWith(RobolectricTestRunner::class)
class StageTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    private val room: RoomSpec = MeetingHarness.data.rooms.first { it.viewType == "WEBINAR" && it.useHive }

    private fun peer(index: Int): PeerState =
        MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.peers().first { it.userId == room.participants[index].id }

    /** The webinar's host and its two attendees (v2 presets carry the stage), joined, stage listeners added. */
    private fun joined(): List<PluginHost> = room.participants.map { p ->
        initialised(room, p, v2 = true).also { hosts += it }.apply {
            call("addStageEventsListener")
            assertTrue(call("start").ok)
            checkNotNull(awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        }
    }

    @Test
    fun attendeesRequestCancelAndAreGrantedDeniedJoinLeaveAndKicked() {
        val (host, hugo, ines) = joined()
        val all = listOf(host, hugo, ines)
        val until = { done: () -> Boolean -> host.pumpUntil(15_000) { all.forEach { it.pump(5) }; done() } }
        val stages = { listOf(peer(1).stage, peer(2).stage) }

        hugo.call("clearChatMessages") // request
        assertTrue(until { peer(1).stage == Stage.REQUESTED && "onPresentRequestAdded" in host.names("stageEvents") })
        hugo.call("clearStage") // cancel
        assertTrue(until { peer(1).stage == Stage.OFF })

        hugo.call("clearChatMessages")
        ines.call("clearChatMessages")
        assertTrue(until { stages() == listOf(Stage.REQUESTED, Stage.REQUESTED) })
        host.call("promotePeer", mapOf("id" to peer(1).peerId)) // grant one
        host.call("removePeer", mapOf("id" to peer(2).peerId)) // deny one
        assertTrue(until { stages() == listOf(Stage.APPROVED, Stage.OFF) && "onPresentRequestReceived" in hugo.names("stageEvents") })
        hugo.call("startStage") // join
        assertTrue(until { peer(1).stage == Stage.ON })
        host.call("removeFromStage", mapOf("id" to peer(1).peerId)) // kick
        assertTrue(until { peer(1).stage == Stage.OFF && "onRemovedFromStage" in hugo.names("stageEvents") })

        ines.call("clearChatMessages")
        assertTrue(until { peer(2).stage == Stage.REQUESTED && host.names("stageEvents").count { it == "onPresentRequestAdded" } >= 4 })
        host.call("approveWaitlist") // grant all
        assertTrue(until { peer(2).stage == Stage.APPROVED && "onPresentRequestReceived" in ines.names("stageEvents") })
        ines.call("startStage")
        assertTrue(until { peer(2).stage == Stage.ON })
        ines.call("leaveStage") // leave
        assertTrue(until { peer(2).stage == Stage.OFF })

        hugo.call("clearChatMessages")
        assertTrue(until { peer(1).stage == Stage.REQUESTED && host.names("stageEvents").count { it == "onPresentRequestAdded" } >= 5 })
        host.call("clearWaitlist") // deny all
        assertTrue(until { peer(1).stage == Stage.OFF })
    }
}
