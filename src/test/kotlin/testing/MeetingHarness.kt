package testing

import java.io.File
import server.MeetingData
import server.MeetingServer
import server.ParticipantSpec
import server.RoomSpec
import server.pointClientsAt

/**
 * The replacement meeting server, in process on free ports, shared by every test of one JVM
 * (Robolectric sandbox): started on first use, the JVM's https proxy and trust store pointed at
 * it. [host] gives a PluginHost (MainActivity with the plug-in attached) to drive it.
 */
object MeetingHarness {
    val server: MeetingServer by lazy {
        MeetingServer(MeetingData.load(File("stubs/server/rooms.json")), kotlin.io.path.createTempDirectory("meeting-server").toFile()).start().also {
            pointClientsAt(it.proxy.port, it.tls.trustStoreFile)
            Runtime.getRuntime().addShutdownHook(Thread { it.stop() })
        }
    }

    val data: MeetingData get() = server.data

    /** The room that runs over the socket service with Hive (true) or over the room node (false). */
    fun room(useHive: Boolean): RoomSpec = data.rooms.first { it.useHive == useHive }

    /** The room's participant whose preset is the host's (true) or not, nor a waiting-room one. */
    fun participant(room: RoomSpec, host: Boolean): ParticipantSpec =
        room.participants.first { data.preset(it.preset).host == host && !data.preset(it.preset).waitingRoom }

    /** The arguments of initMeeting (v1, with roomName) or initMeetingFromInfo (v2), audio and video off. */
    fun initArgs(room: RoomSpec, token: String, v2: Boolean, baseUrl: String = data.baseDomain): Map<String, Any> =
        mapOf("authToken" to token, "enableAudio" to false, "enableVideo" to false, "baseUrl" to baseUrl) +
            (if (v2) emptyMap() else mapOf("roomName" to room.name))

    /** A PluginHost after the server is up, with the JVM pointed at it again (other tests may have moved it). */
    fun host(onEvent: (String, Map<*, *>) -> Unit = { _, _ -> }): PluginHost {
        pointClientsAt(server.proxy.port, server.tls.trustStoreFile)
        return PluginHost(onEvent)
    }

    /**
     * A host whose plug-in initialised the meeting for [participant] of [room] (v1 or v2) with the
     * room and data-update listeners added; fails unless "onMeetingInitCompleted" arrives.
     */
    fun initialised(room: RoomSpec, participant: ParticipantSpec, v2: Boolean = false): PluginHost = host().apply {
        call("addMeetingRoomEventsListener")
        call("addDataUpdateListener")
        val reply = call(if (v2) "initMeetingFromInfo" else "initMeeting", initArgs(room, participant.token, v2))
        check(reply.ok) { "init answered $reply" }
        checkNotNull(awaitEvent("roomEvents", "onMeetingInitCompleted")) { "init did not complete: ${events["roomEvents"]}" }
    }
}
