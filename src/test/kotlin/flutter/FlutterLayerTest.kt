/*
 * Exercises the plug-in's participant calls between two peers in the room-node room. joined
 * initialises a participant with a v2 preset and records the server's peerId for it. It then adds
 * self and participant listeners, starts the peer and waits for join completion. The tests read
 * the getParticipantsManager snapshot, follow participant events for join, pin and leave, and
 * watch the audio update and active speaker after an unmute. They also build and dispose each
 * platform view from the registry's factories. RECORD_AUDIO is granted before each test, and all
 * hosts are closed after it.
 */
package flutter

import android.Manifest
import flutterplugin.MeetingPlugin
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

/** The participant snapshot, its stream, audio updates and platform views through the plug-in's method and event channels. */
@RunWith(RobolectricTestRunner::class)
class FlutterLayerTest {
    private val hosts = mutableListOf<PluginHost>()

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    @After
    fun release() = hosts.forEach { it.close() }

    /**
     * Resolved when the test instance is built, so every test in this class uses the same
     * room-node room.
     */
    private val room = room(useHive = false)

    /**
     * Maps each host to the server-side peerId of the peer it created, read right after
     * initialisation.
     */
    private val peerIds = HashMap<PluginHost, String>()

    private fun joined(host: Boolean): PluginHost = initialised(room, participant(room, host), v2 = true).also {
        hosts += it
        // last picks the newest peer when the server's room holds several with this user id.
        peerIds[it] = MeetingHarness.server.state.rooms.first { r -> r.spec == room }.peers()
            .last { p -> p.userId == participant(room, host).id }.peerId
        it.call("addSelfEventsListener")
        it.call("addParticipantEventsListener")
        it.call("start")
        assertNotNull(it.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
    }

    private fun peerId(host: PluginHost) = peerIds.getValue(host)

    /**
     * The cast to a list of maps is unchecked; a wrong element shape would only fail once it["id"]
     * reads the element.
     */
    @Suppress("UNCHECKED_CAST")
    private fun joinedIds(host: PluginHost) =
        ((host.call("getParticipantsManager").value as Map<*, *>)["joined"] as List<Map<*, *>>).map { it["id"] }

    @Test
    fun theSnapshotListsTheOtherPeerAndFollowsTheGridPage() {
        val first = joined(host = true)
        val second = joined(host = false)
        // The snapshot is read only after the second peer's id shows up in the first peer's joined
        // list.
        assertTrue(first.pumpUntil(10_000) { peerId(second) in joinedIds(first) })
        val snapshot = first.call("getParticipantsManager").value as Map<*, *>
        // A fresh snapshot has exactly these seven keys and starts on grid page 0.
        assertEquals(setOf("waitlisted", "joined", "active", "screenshares", "pinned", "activeSpeaker", "grid"), snapshot.keys)
        assertEquals(0, (snapshot["grid"] as Map<*, *>)["currentPageNumber"])
        assertTrue(first.call("setParticipantLimit", mapOf("page" to 1)).ok)
        // The page change is polled, since the snapshot may show page 1 only some pumps after the
        // call.
        assertTrue(first.pumpUntil(10_000) {
            ((first.call("getParticipantsManager").value as Map<*, *>)["grid"] as Map<*, *>)["currentPageNumber"] == 1
        })
        // A negative page comes back as an error whose code is the exception's simple class name.
        assertEquals("IllegalArgumentException", first.call("setParticipantLimit", mapOf("page" to -1)).errorCode)
    }

    @Test
    fun theParticipantStreamCarriesWhatThePeerDid() {
        val first = joined(host = true)
        // The count is taken before the second peer joins, so only its join and later events are
        // searched.
        val from = first.names("participantEvents").size
        val second = joined(host = false)
        val id = peerId(second)
        val join = first.awaitEvent("participantEvents", "onParticipantJoin", from = from)
        assertEquals(id, ((join!!["args"] as Map<*, *>)["participant"] as Map<*, *>)["id"])

        first.call("removeParticipant", mapOf("id" to id))
        // After removeParticipant on the second peer's id, an onParticipantPinned must arrive; if
        // it does not, the failure message lists the event names seen.
        assertNotNull(first.names("participantEvents").toString(), first.awaitEvent("participantEvents", "onParticipantPinned", from = from))
        first.call("stopLivestream") // the facade's unpin: leaves the room unpinned

        second.call("stop")
        // The second peer's stop must reach the first peer as an onParticipantLeave with the same
        // id.
        val left = first.awaitEvent("participantEvents", "onParticipantLeave", from = from)
        assertEquals(id, ((left!!["args"] as Map<*, *>)["participant"] as Map<*, *>)["id"])
    }

    /** Only the room node tells of an active speaker; to the server a peer speaks when its audio goes on. */
    @Test
    fun anUnmuteReachesTheOtherPeerAsAnAudioUpdateAndAnActiveSpeaker() {
        val first = joined(host = true)
        val second = joined(host = false)
        val mark = second.names("participantEvents").size
        // The test expects releaseVideoDevices to unmute the first peer. The loop then waits on
        // the second peer for an onAudioUpdate with audioEnabled true, then for an
        // onActiveSpeakerChanged. That second event carries no audioEnabled, hence null. Both
        // events must name the first peer.
        assertTrue(first.call("releaseVideoDevices").ok)
        for ((name, enabled) in listOf("onAudioUpdate" to true, "onActiveSpeakerChanged" to null)) assertTrue(name, second.pumpUntil(10_000) {
            second.events.getValue("participantEvents").drop(mark).any { e -> e["name"] == name &&
                (e["args"] as Map<*, *>).let { it["audioEnabled"] == enabled && (it["participant"] as Map<*, *>)["id"] == peerId(first) } }
        })
    }

    @Test
    fun eachPlatformViewIsMadeFromItsFactoryAndDisposed() {
        val first = joined(host = true)
        val second = joined(host = false)
        val id = peerId(second)
        // The first plugin's id, turned into text with its surrounding quotes trimmed.
        val plugin = MeetingHarness.data.plugins.first()["id"].toString().trim('"')
        // The views below need both the remote peer and the plugin to be known to the first peer,
        // so the wait covers both.
        assertTrue(first.pumpUntil(10_000) {
            id in joinedIds(first) && (first.call("getWaitingPluginMaps").value as List<*>).any { (it as Map<*, *>)["id"] == plugin }
        })
        for ((type, viewId) in listOf(MeetingPlugin.VIDEO_VIEW to id, MeetingPlugin.VIDEO_VIEW to peerId(first), MeetingPlugin.PLUGIN_VIEW to plugin)) {
            // Each factory builds a view for a known id: the remote peer's video, the local peer's
            // own video, and the plugin.
            val view = first.registry.getFactory(type)!!.create(first.activity, 1, mapOf("id" to viewId))
            assertNotNull(type, view.getView())
            view.dispose()
        }
        // With an unknown id, both video factories must throw NoSuchElementException and the
        // plugin factory NullPointerException.
        for ((type, error) in listOf(
            MeetingPlugin.VIDEO_VIEW to NoSuchElementException::class.java,
            MeetingPlugin.SCREENSHARE_VIEW to NoSuchElementException::class.java,
            MeetingPlugin.PLUGIN_VIEW to NullPointerException::class.java,
        )) {
            // runCatching turns the throw into a value, so every type is checked even after the
            // first one throws.
            val thrown = runCatching { first.registry.getFactory(type)!!.create(first.activity, 2, mapOf("id" to "no such id")) }.exceptionOrNull()
            assertEquals(type, error, thrown?.javaClass)
        }
    }
}
