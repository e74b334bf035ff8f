/*
 * Runs ApiClient against a local MeetingServer built from the room stubs, started once for the
 * class and stopped after it. pointClientsAt directs the clients to the server's proxy port and
 * its TLS trust store. One test reads a guest's config and settings in a room with useHive and
 * compares them with the stub data. The other checks that an unknown token makes fetchSettings
 * throw ApiException with code 401.
 */
package app.evbenor.presign

import app.models.MeetingSessionInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import server.MeetingData
import server.MeetingServer
import server.RoomSpec
import server.pointClientsAt

class ApiClientTest {
    companion object {
        private lateinit var server: MeetingServer

        @BeforeClass
        @JvmStatic
        fun start() {
            server = MeetingServer(MeetingData.load(File("stubs/server/rooms.json")), kotlin.io.path.createTempDirectory("meeting-server").toFile()).start()
            pointClientsAt(server.proxy.port, server.tls.trustStoreFile)
        }

        @AfterClass
        @JvmStatic
        fun stop() = server.stop()
    }

    private val data get() = server.data

    private fun client(room: RoomSpec, token: String) =
        ApiClient(data.baseDomain, token, "peer-1", room.name, room.meetingId, data.organizationId, useV2Api = true)

    @Test
    fun aParticipantGetsItsRoomConfigAndDetails() = runBlocking {
        val room = data.rooms.first { it.useHive }
        // The first participant whose preset is not host, so canKickParticipant is expected to be
        // false below.
        val guest = room.participants.first { !data.preset(it.preset).host }
        val preset = data.preset(guest.preset)
        val api = client(room, guest.token)

        assertEquals(MeetingSessionInfo(room.title, "https://roomnode.${data.baseDomain}", true), api.fetchConfig())
        val info = api.fetchSettings()
        assertEquals(listOf(guest.id, guest.name, guest.customId, data.organizationId, guest.preset),
            listOf(info.id, info.getName(), info.getClientSpecificId(), info.getOrganizationId(), info.presetInfo.name))
        assertEquals(preset.host, info.presetInfo.permissions.host.canKickParticipant)
        assertEquals(preset.video, info.presetInfo.permissions.media.canProduceVideo)
    }

    @Test
    fun anUnknownTokenGetsTheApiError() {
        val error = assertThrows(ApiException::class.java) {
            // runBlocking inside the lambda lets assertThrows catch the exception thrown from the
            // suspend call.
            runBlocking { client(data.rooms.first(), "not-a-token").fetchSettings() }
        }
        assertEquals(401, error.code)
    }
}
