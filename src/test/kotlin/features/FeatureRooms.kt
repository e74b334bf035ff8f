/*
 * Shared setup for feature tests. Each participant gets a plug-in host for a room spec, the host
 * is recorded for teardown, the named listener family is added, and the meeting is started. The
 * helpers return only after the join completes.
 */
package features

import org.junit.Assert.assertNotNull
import server.RoomSpec
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.PluginHost

/** Two peers (host and participant) of one room, joined, with the [listener] family's listener added. */
internal fun joinedPeers(useHive: Boolean, listener: String, hosts: MutableList<PluginHost>, v2: Boolean = false): Pair<PluginHost, PluginHost> {
    val room: RoomSpec = MeetingHarness.room(useHive)
    // The host peer is fully joined before the participant peer is started.
    return joined(room, true, listener, hosts, v2) to joined(room, false, listener, hosts, v2)
}

internal fun joined(room: RoomSpec, host: Boolean, listener: String, hosts: MutableList<PluginHost>, v2: Boolean = false): PluginHost =
    initialised(room, participant(room, host), v2).also { hosts += it }.apply {
        call("add${listener}Listener")
        call("start")
        assertNotNull(awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
    }
