package features

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.RoomSpec
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.PluginHost

/** The waiting room on both channels, through the plug-in's method channel. */
@RunWith(RobolectricTestRunner::class)
class WaitlistTest {
    private val hosts = mutableListOf<PluginHost>()
    private var guestRoom: RoomSpec? = null

    /** Closes the hosts and forgets the guest's admission, so the next test's guest waits again. */
    @After
    fun release() {
        hosts.forEach { it.close() }
        guestRoom?.let { room -> MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.admittedUsers -= guest(room).id }
    }

    private fun guest(room: RoomSpec) = room.participants.first { MeetingHarness.data.preset(it.preset).waitingRoom }

    /** The room's guest, started: it waits; [host] hears it come and answers it with [decision]. */
    private fun waitFor(room: RoomSpec, host: PluginHost, decision: String): PluginHost {
        val from = host.names("waitlistEvents").size
        val guest = initialised(room, guest(room)).also { hosts += it }
        guest.call("addSelfEventsListener")
        guest.call("addMeetingRoomEventsListener")
        guest.call("start")
        val entry = host.awaitEvent("waitlistEvents", "onWaitListParticipantJoined", from = from)!!
        assertEquals("waiting", status(guest, 0))
        host.call(decision, mapOf("id" to ((entry["args"] as Map<*, *>)["participant"] as Map<*, *>)["id"]))
        return guest
    }

    /** The guest's waiting-room status as its self events tell it, the first at or after [from]. */
    private fun status(guest: PluginHost, from: Int): Any? =
        (guest.awaitEvent("selfEvents", "onWaitListStatusUpdate", from = from)?.get("args") as Map<*, *>?)?.get("waitlistStatus")

    /** The host's answer as the guest hears it: the status after its first ("waiting"). */
    private fun answer(guest: PluginHost) = status(guest, guest.names("selfEvents").indexOf("onWaitListStatusUpdate") + 1)

    private fun rejectThenAccept(useHive: Boolean) {
        val room = MeetingHarness.room(useHive).also { guestRoom = it }
        val host = joined(room, true, "WaitlistEvents", hosts)
        val refused = waitFor(room, host, "resetParticipantVideo") // reject
        assertNotNull(host.awaitEvent("waitlistEvents", "onWaitListParticipantRejected"))
        assertEquals("rejected", answer(refused))
        assertTrue("onMeetingRoomJoinCompleted" !in refused.names("roomEvents"))
        refused.close()
        hosts -= refused
        val admitted = waitFor(room, host, "muteParticipantVideo") // accept
        assertNotNull(host.awaitEvent("waitlistEvents", "onWaitListParticipantAccepted"))
        assertEquals("accepted", answer(admitted))
        assertTrue(host.pumpUntil(20_000) { admitted.pump(5); MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.peers().any { it.userId == guest(room).id && (it.joined || it.roomNodeJoined) } })
    }

    @Test
    fun aHostRejectsThenAcceptsAWaitingGuestOverTheRoomNode() = rejectThenAccept(useHive = false)

    @Test
    fun aHostRejectsThenAcceptsAWaitingGuestOverTheSocketService() = rejectThenAccept(useHive = true)
}
