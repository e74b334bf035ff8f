// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): the rooms, participants and presets it serves, read from its data file (rooms.json).
package server

import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

@Serializable
class MeetingData(
    /** The domain the client is given (MeetingInfo.baseUrl): api.<it>, socket-edge.<it>, roomnode.<it>. */
    val baseDomain: String,
    val organizationId: String,
    /** What the IP location hosts answer (their "ip" is the caller's address). */
    val location: Map<String, String>,
    val iceServers: List<JsonObject>,
    /** Feature flags by name, as the flags host answers them. */
    val flags: Map<String, Boolean>,
    val plugins: List<JsonObject>,
    val presets: List<PresetSpec>,
    val rooms: List<RoomSpec>,
) {
    val apiHost get() = "api.$baseDomain"
    val socketEdgeHost get() = "socket-edge.$baseDomain"
    val roomNodeHost get() = "roomnode.$baseDomain"

    fun preset(name: String) = presets.first { it.name == name }

    /** Every host the code calls, for the certificate: those on the base domain and the fixed ones. */
    fun hosts() = listOf(apiHost, socketEdgeHost, roomNodeHost) + FIXED_HOSTS

    companion object {
        val LOCATION_HOSTS = listOf("location.meetings.example", "location.service.example")
        val LEGACY_LOCATION_HOSTS = listOf("location-legacy.meetings.example", "location-legacy.service.example")
        const val LOG_HOST = "api-silos.meetings.example"
        const val FLAGS_HOST = "edge.api.flagsmith.com"
        val COLLECTOR_HOSTS = listOf("collector.prod.service.example", "collector.non-prod.service.example")
        val FIXED_HOSTS = LOCATION_HOSTS + LEGACY_LOCATION_HOSTS + LOG_HOST + FLAGS_HOST + COLLECTOR_HOSTS

        fun load(file: File): MeetingData = Json.decodeFromString(serializer(), file.readText())
    }
}

/** A room; useHive picks its channel and media engine: the socket service with the Hive engine, or the room node. */
@Serializable
class RoomSpec(
    val name: String,
    val title: String,
    val meetingId: String,
    val useHive: Boolean,
    val viewType: String,
    val participants: List<ParticipantSpec>,
)

@Serializable
class ParticipantSpec(
    val id: String,
    val name: String,
    val customId: String,
    val picture: String? = null,
    val preset: String,
    val token: String,
)

/** What a participant may do; stage is the stage access (ALLOWED, NOT_ALLOWED or CAN_REQUEST). */
@Serializable
class PresetSpec(
    val name: String,
    val host: Boolean,
    val waitingRoom: Boolean,
    val audio: Boolean,
    val video: Boolean,
    val chat: Boolean,
    val polls: Boolean,
    val plugins: Boolean,
    val stage: String,
)
