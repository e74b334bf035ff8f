/*
 * Checks the SocketMessage envelope and the JoinRoomRequest payload through their Wire
 * ProtoAdapters. An envelope carrying an encoded join request decodes back equal, and so does its
 * payload. Bytes written through a ProtoWriter over an okio Buffer match ProtoAdapter.encode and
 * encodedSize. An all-default message encodes to zero bytes, and empty input decodes to the
 * default instance.
 */
package socket

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import socket.room.JoinRoomRequest
import socket.room.Peer
import socket.room.PeerFlags
import socket.room.StageType

class SocketMessageTest {
    /**
     * Every field is set, including the nested Peer and PeerFlags, a bytes field and a long
     * timestamp, so each field kind must survive the round trip.
     */
    private val join = JoinRoomRequest(
        peer = Peer(
            peerId = "peer-1",
            userId = "user-1",
            displayName = "Ada",
            stageType = StageType.STAGE_TYPE_ON_STAGE,
            presetId = "preset-9",
            waitlisted = true,
            flags = PeerFlags(presetName = "host", hiddenParticipant = true),
        ),
        room_uuid = "room-uuid",
        organizationId = "org-7",
        useHive = true,
        preset = "{\"a\":1}".encodeUtf8(),
        timestamp = 1_700_000_000_123L,
    )

    @Test
    fun envelopeRoundTripsWithRequestPayload() {
        // The envelope carries the join request only as opaque bytes, which are decoded separately
        // further down.
        val payload = JoinRoomRequest.ADAPTER.encodeByteString(join)
        val message = SocketMessage(event = 3, messageId = "corr-42", payload = payload)

        val decoded = SocketMessage.ADAPTER.decode(SocketMessage.ADAPTER.encode(message))

        assertEquals(message, decoded)
        assertEquals(3, decoded.event)
        assertEquals("corr-42", decoded.messageId)
        assertEquals(join, JoinRoomRequest.ADAPTER.decode(decoded.payload!!))
    }

    @Test
    fun forwardAndReverseWritersGiveTheSameBytes() {
        val message = SocketMessage(
            event = 3,
            messageId = "corr-42",
            payload = JoinRoomRequest.ADAPTER.encodeByteString(join),
        )
        // The same byte checks run for the outer envelope and the inner request.
        for ((adapter, value) in listOf(SocketMessage.ADAPTER to message, JoinRoomRequest.ADAPTER to join)) {
            // The list mixes adapter types, so the cast lets encode accept the paired value.
            @Suppress("UNCHECKED_CAST")
            val a = adapter as ProtoAdapter<Any>
            val forward = Buffer().also { a.encode(ProtoWriter(it), value) }.readByteArray()
            assertArrayEquals(a.encode(value), forward)
            // encodedSize must equal the number of bytes actually written.
            assertEquals(a.encodedSize(value), forward.size)
        }
    }

    @Test
    fun defaultsEncodeToNothingAndDecodeBack() {
        // A message holding only default values writes no fields at all.
        assertEquals(0, SocketMessage.ADAPTER.encode(SocketMessage()).size)
        assertEquals(SocketMessage(), SocketMessage.ADAPTER.decode(ByteArray(0)))
        assertEquals(JoinRoomRequest(), JoinRoomRequest.ADAPTER.decode(ByteArray(0)))
    }
}
