/*
 * Tests the plug-in's lifecycle through its method and event channels against the test server. It
 * covers both meeting-info init forms on both channels and init failures from a bad base URL or
 * token. It also covers join, leave and release with their effect on the audio mode, unknown
 * methods, and listeners that must go quiet once removed. Every PluginHost made goes into hosts
 * and is closed after the test. What the server saw is checked on the PeerState found by room name
 * and user id.
 */
package flutterplugin

import android.Manifest
import android.content.Context
import android.media.AudioManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ParticipantSpec
import server.PeerState
import server.RoomSpec
import testing.MeetingHarness
import testing.MeetingHarness.initialised
import testing.MeetingHarness.participant
import testing.MeetingHarness.room
import testing.PluginHost

/** The start through the plug-in's method and event channels, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class MeetingPluginTest {
    private val hosts = mutableListOf<PluginHost>()

    @After
    fun release() = hosts.forEach { it.close() }

    /**
     * A getter, so each mode check reads the current AudioManager from the Robolectric
     * application.
     */
    private val audioManager get() = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * lastOrNull gives the newest peer when several share the user id, and null when the server
     * has none.
     */
    private fun peerOf(room: RoomSpec, participant: ParticipantSpec): PeerState? =
        MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.peers().lastOrNull { it.userId == participant.id }

    /**
     * Checks the title, the host's kick right and an empty joined list before any start. It then
     * checks that the server peer has a socket and, on the room node, a room-node link as well.
     */
    private fun assertInitialised(useHive: Boolean, v2: Boolean) {
        val room = room(useHive)
        val participant = participant(room, host = true)
        val host = initialised(room, participant, v2).also { hosts += it }
        assertEquals(room.title, (host.call("getChatState").value as Map<*, *>)["meetingTitle"])
        val permissions = host.awaitEvent("dataUpdates", "onSelfPermissionsUpdate")!!["args"] as Map<*, *>
        val hostPermissions = (permissions["selfPermissions"] as Map<*, *>)["host"] as Map<*, *>
        assertEquals(true, hostPermissions["canKickParticipant"])
        val joined = host.call("getParticipantsManager").value as Map<*, *>
        // Nothing is joined yet, because start is never called here.
        assertEquals(emptyList<Any>(), joined["joined"])
        val peer = peerOf(room, participant)!!
        assertTrue(host.pumpUntil(10_000) { peer.socket != null && (useHive || peer.roomNode != null) })
    }

    @Test
    fun initFromMeetingInfoConnectsTheRoomOfEitherChannel() {
        // Both channels run in one test, one after the other, each with its own host.
        assertInitialised(useHive = false, v2 = false)
        assertInitialised(useHive = true, v2 = false)
    }

    @Test
    fun initFromMeetingInfoV2ConnectsTheRoomOfEitherChannel() {
        assertInitialised(useHive = false, v2 = true)
        assertInitialised(useHive = true, v2 = true)
    }

    @Test
    fun aWrongBaseUrlOrAnUnknownTokenReachesTheRoomListenerAsItsError() {
        val room = room(useHive = true)
        val token = participant(room, host = true).token
        // The first case is a v2 init with a base URL that cannot resolve, the second a v1 init
        // with a token the server does not know; each has its own expected message.
        for ((args, message) in listOf(
            MeetingHarness.initArgs(room, token, v2 = true, baseUrl = "no such domain") to "Invalid base url",
            MeetingHarness.initArgs(room, "not-a-token", v2 = false) to "Invalid auth token",
        )) {
            val host = MeetingHarness.host().also { hosts += it }
            host.call("addMeetingRoomEventsListener")
            // The method is chosen by the args: those with a roomName key go to initMeeting, the
            // rest to initMeetingFromInfo.
            host.call(if ("roomName" in args) "initMeeting" else "initMeetingFromInfo", args)
            val failed = host.awaitEvent("roomEvents", "onMeetingInitFailed")!!
            // The failure's args carry only the exception message.
            assertEquals(mapOf("exception" to message), failed["args"])
            // A failed init must not also report completion.
            assertTrue("onMeetingInitCompleted" !in host.names("roomEvents"))
        }
    }

    /**
     * Joins and leaves as a non-host participant, reading the server's join flag for the channel:
     * mediaJoined on the socket service, roomNodeJoined on the room node.
     */
    private fun joinLeaveRelease(useHive: Boolean) {
        val room = room(useHive)
        val participant = participant(room, host = false)
        val host = initialised(room, participant).also { hosts += it }
        val peer = peerOf(room, participant)!!
        // A lambda, so each check reads the flag's current value rather than a copy taken here.
        val joined = { if (useHive) peer.mediaJoined else peer.roomNodeJoined }
        assertTrue(host.call("start").ok)
        assertNotNull(host.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        assertTrue(joined())

        assertTrue(host.call("stop").ok)
        assertNotNull(host.awaitEvent("roomEvents", "onMeetingRoomLeaveCompleted"))
        // The leave reaches the server some pumps after the reply, so the flag is polled.
        assertTrue(host.pumpUntil(10_000) { !joined() })

        // The audio mode stays MODE_IN_COMMUNICATION after the leave. It returns to MODE_NORMAL
        // only once releaseResources has replied with null.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.mode)
        assertEquals(PluginHost.Reply(null), host.call("releaseResources"))
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
        // Release must also take this peer out of the server's room, checked against a fresh peer
        // list each pump.
        assertTrue(host.pumpUntil(10_000) { peer !in MeetingHarness.server.state.rooms.first { it.spec.name == room.name }.peers() })
    }

    @Test
    fun joinLeaveAndReleaseOverTheRoomNode() = joinLeaveRelease(useHive = false)

    @Test
    fun joinLeaveAndReleaseOverTheSocketService() = joinLeaveRelease(useHive = true)

    @Test
    fun releaseBeforeInitStillCallsItsSuccessCallback() {
        val host = MeetingHarness.host().also { hosts += it }
        assertEquals(PluginHost.Reply(null), host.call("releaseResources"))
    }

    @Test
    fun aMethodTheFacadeLacksIsNotImplemented() {
        val host = MeetingHarness.host().also { hosts += it }
        // An unknown method name must come back as notImplemented, not as an error reply.
        assertTrue(host.call("noSuchMethod").notImplemented)
    }

    /**
     * Adds the [listener] family's listener, runs [trigger] and waits for an event on [family];
     * removes it, runs [again] and expects none. The failure, if any, as text.
     */
    private fun removedListenerHearsNothing(host: PluginHost, family: String, listener: String, trigger: () -> Unit, again: () -> Unit): String? {
        // listener is the stem of both method names; for example, ChatEvents gives
        // addChatEventsListener and removeChatEventsListener.
        host.call("add${listener}Listener")
        val before = host.names(family).size
        trigger()
        // If trigger raises no event in 10 s, the check reports that and stops, because a silent
        // removal would then prove nothing.
        if (!host.pumpUntil(10_000) { host.names(family).size > before }) return "$family: no event while added"
        host.call("remove${listener}Listener")
        // The short pump lets events from trigger that are still in flight land before the after
        // count is taken.
        host.pump(500)
        val after = host.names(family).size
        again()
        host.pump(3_000)
        // null means nothing arrived; otherwise the message names the events seen after removal.
        return if (host.names(family).size == after) null else "$family: ${host.names(family).drop(after)} after remove"
    }

    @Test
    fun aRemovedFeatureListenerGetsNoMoreEvents() {
        val room = room(useHive = false)
        val host = initialised(room, participant(room, host = true)).also { hosts += it }
        host.call("start")
        assertNotNull(host.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        val other = initialised(room, participant(room, host = false)).also { hosts += it }
        // The first participant whose preset has a waiting room; its start and stop are the
        // waitlist triggers.
        val guest = initialised(room, room.participants.first { MeetingHarness.data.preset(it.preset).waitingRoom }).also { hosts += it }
        val poll = { question: String -> mapOf("question" to question, "options" to listOf("yes", "no"), "anonymous" to false, "hideVotes" to false) }
        // listOfNotNull keeps only the failures, so one run reports every family that misbehaved
        // instead of stopping at the first. Each trigger call, used under its own name, must raise
        // an event in its family while the listener is on.
        val failures = listOfNotNull(
            removedListenerHearsNothing(host, "participantEvents", "ParticipantEvents", { other.call("start") }, { other.call("stop") }),
            removedListenerHearsNothing(host, "waitlistEvents", "WaitlistEvents", { guest.call("start") }, { guest.call("stop") }),
            removedListenerHearsNothing(host, "chatEvents", "ChatEvents",
                { host.call("sendChatMessage", mapOf("text" to "one")) }, { host.call("sendChatMessage", mapOf("text" to "two")) }),
            removedListenerHearsNothing(host, "pollEvents", "PollEvents",
                { host.call("createPoll", poll("Lunch?")) }, { host.call("createPoll", poll("Tea?")) }),
            removedListenerHearsNothing(host, "recordingEvents", "RecordingEvents",
                { host.call("resumeScreenShare") }, { host.call("stopScreenShare") }),
            removedListenerHearsNothing(host, "livestreamEvents", "LivestreamEvents",
                { host.call("startAudio") }, { host.call("releaseAudioDevice") }),
            removedListenerHearsNothing(host, "stageEvents", "StageEvents", { host.call("startStage") }, { host.call("leaveStage") }),
        )
        assertEquals(emptyList<String>(), failures)
    }

    @Test
    fun removedRoomSelfAndDataUpdateListenersGetNoMoreEvents() {
        val room = room(useHive = true)
        // The grant comes before start, since this class has no @Before that grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val host = initialised(room, participant(room, host = false)).also { hosts += it }
        host.call("addSelfEventsListener")
        val families = listOf("roomEvents", "selfEvents", "dataUpdates")
        val before = families.map { host.names(it).size }
        host.call("start")
        assertNotNull(host.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        host.call("releaseVideoDevices")
        host.pump(2_000)
        // Each of the three families must have grown during the join and the video call. Otherwise
        // the later no-change check would prove nothing.
        families.forEachIndexed { i, family -> assertTrue(family, host.names(family).size > before[i]) }
        listOf("MeetingRoomEvents", "SelfEvents", "DataUpdate").forEach { host.call("remove${it}Listener") }
        // The whole name lists are kept, so any event added after removal fails the comparison
        // below.
        val after = families.map { host.names(it) }
        host.call("closeCamera")
        host.call("stop")
        host.pump(3_000)
        assertEquals(after, families.map { host.names(it) })
    }

    @Test
    fun aRemovedPluginListenerGetsNoMoreEvents() {
        val room = room(useHive = false)
        // A v2 host on the room node; enabling the first plugin must raise a plugin event, and
        // disabling it after removal must raise none.
        val host = initialised(room, participant(room, host = true), v2 = true).also { hosts += it }
        host.call("start")
        assertNotNull(host.awaitEvent("roomEvents", "onMeetingRoomJoinCompleted"))
        val plugin = MeetingHarness.data.plugins.first()["id"].toString().trim('"')
        assertEquals(null, removedListenerHearsNothing(host, "pluginEvents", "PluginEvents",
            { host.call("enablePlugin", mapOf("id" to plugin)) }, { host.call("disablePlugin", mapOf("id" to plugin)) }))
    }
}
