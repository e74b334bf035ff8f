/*
 * Drives a webinar's stage through its states on each channel. webinar joins every participant of
 * the WEBINAR room spec with v2 presets and stage listeners. Each step then calls a method on one
 * host, and until pumps all hosts until the server's PeerState for that participant reaches the
 * expected Stage. Where a step needs it, until also waits for the matching stage event. Index 0 is
 * the host and 1 and 2 are the attendees, in the spec's participant order.
 */
package features

import org.junit.After
import org.junit.Assert.assertNotNull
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

/** Stage jobs on the WEBINAR rooms of both channels, through the plug-in's method channel. */
@RunWith(RobolectricTestRunner::class)
class StageTest {
    /**
     * Holds every started host in join order, so hosts[0] is the webinar's host; release closes
     * them all.
     */
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    /**
     * Takes the first spec with the WEBINAR view type on the requested channel; first throws if
     * the data has none.
     */
    private fun room(useHive: Boolean): RoomSpec = MeetingHarness.data.rooms.first { it.viewType == "WEBINAR" && it.useHive == useHive }

    /** The server's live peer of [room]'s participant [index] (earlier tests' peers may linger). */
    private fun peer(room: RoomSpec, index: Int): PeerState = MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.peers()
        .last { it.userId == room.participants[index].id && (it.socket != null || it.roomNode != null) }

    /** The webinar's host and its two attendees, joined (v2 presets carry the stage), stage listeners added. */
    private fun webinar(useHive: Boolean): List<PluginHost> = room(useHive).let { room ->
        room.participants.map { p ->
            initialised(room, p, v2 = true).also { hosts += it }.apply {
                // The listener goes on before start so that stage events raised during the join
                // are recorded too.
                call("addStageEventsListener")
                call("start")
                // Each participant finishes joining before the next is initialised, so webinar
                // returns only with all of them in the room.
                assertNotNull(awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
            }
        }
    }

    /** Pumps all hosts until [done] holds; fails after 15 s. */

    private fun until(done: () -> Boolean) = assertTrue(hosts[0].pumpUntil(15_000) { hosts.forEach { it.pump(5) }; done() })

    /**
     * Walks attendee 1 through REQUESTED, APPROVED, ON and OFF, checking the server's stage after
     * each call.
     */
    private fun requestGrantJoinLeave(useHive: Boolean) {
        val room = room(useHive)
        // The third host joins the webinar but takes no part in this walk.
        val (host, hugo, _) = webinar(useHive)
        // Counting the host's stage events first means only an onPresentRequestAdded that arrives
        // after the request satisfies the wait.
        val seen = host.names("stageEvents").size
        hugo.call("clearChatMessages") // request
        until { peer(room, 1).stage == Stage.REQUESTED && "onPresentRequestAdded" in host.names("stageEvents").drop(seen) }
        // The peerId is read from the server at call time, through peer(), rather than kept from
        // earlier.
        host.call("promotePeer", mapOf("id" to peer(room, 1).peerId)) // grant one
        until { peer(room, 1).stage == Stage.APPROVED && "onPresentRequestReceived" in hugo.names("stageEvents") }
        hugo.call("startStage") // join
        until { peer(room, 1).stage == Stage.ON }
        hugo.call("leaveStage") // leave
        until { peer(room, 1).stage == Stage.OFF }
    }

    @Test
    fun anAttendeeRequestsIsGrantedJoinsAndLeavesOverTheRoomNode() = requestGrantJoinLeave(useHive = false)

    @Test
    fun anAttendeeRequestsIsGrantedJoinsAndLeavesOverTheSocketService() = requestGrantJoinLeave(useHive = true)

    /** Whether this peer's own stage status, as its stage events last told it, is a pending request. */
    private fun PluginHost.requested() = events.getValue("stageEvents").toList()
        .lastOrNull { it["name"] == "onStageStatusUpdated" }?.let { (it["args"] as Map<*, *>)["stageStatus"] } == "requestedToJoinStage"

    /**
     * Runs five steps on two attendees: a cancel, a single denial, a deny-all, an approve-all and
     * a kick. Each step waits on both attendees' server stages.
     */
    private fun cancelDenyAllGrantAllKick(useHive: Boolean) {
        val room = room(useHive)
        val (host, hugo, ines) = webinar(useHive)
        // Reads both stages fresh on every call, as [attendee 1, attendee 2]. For example, right
        // after the single denial it must read [OFF, REQUESTED].
        val stages = { listOf(peer(room, 1).stage, peer(room, 2).stage) }
        hugo.call("clearChatMessages")
        // The request must show in attendee 1's own stage status as well as on the server before
        // the cancel is sent.
        until { peer(room, 1).stage == Stage.REQUESTED && hugo.requested() }
        hugo.call("clearStage") // cancel
        until { peer(room, 1).stage == Stage.OFF && !hugo.requested() }
        hugo.call("clearChatMessages")
        ines.call("clearChatMessages")
        until { stages() == listOf(Stage.REQUESTED, Stage.REQUESTED) }
        host.call("removePeer", mapOf("id" to peer(room, 1).peerId)) // deny one
        until { stages() == listOf(Stage.OFF, Stage.REQUESTED) }
        host.call("clearWaitlist") // deny all
        // After deny-all, neither attendee's last reported stage status may still be
        // requestedToJoinStage.
        until { stages() == listOf(Stage.OFF, Stage.OFF) && !hugo.requested() && !ines.requested() }
        hugo.call("clearChatMessages")
        ines.call("clearChatMessages")
        until { stages() == listOf(Stage.REQUESTED, Stage.REQUESTED) }
        host.call("approveWaitlist") // grant all
        until { stages() == listOf(Stage.APPROVED, Stage.APPROVED) }
        ines.call("startStage")
        until { peer(room, 2).stage == Stage.ON }
        host.call("removeFromStage", mapOf("id" to peer(room, 2).peerId)) // kick
        // Only attendee 2 leaves the stage; attendee 1 was approved but never joined, so it stays
        // APPROVED.
        until { stages() == listOf(Stage.APPROVED, Stage.OFF) }
        until { "onRemovedFromStage" in ines.names("stageEvents") }
    }

    @Test
    fun requestsAreCancelledDeniedGrantedAllAndAPresenterKickedOverTheRoomNode() = cancelDenyAllGrantAllKick(useHive = false)

    @Test
    fun requestsAreCancelledDeniedGrantedAllAndAPresenterKickedOverTheSocketService() = cancelDenyAllGrantAllKick(useHive = true)
}
