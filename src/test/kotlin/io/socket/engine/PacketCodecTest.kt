/*
 * Round-trips engine packets through PacketCodec. It covers each type's single-digit prefix, an
 * optional text tail for ping, pong and message, binary packets under a b prefix, and payloads
 * that join packets with the record separator U+001E.
 */
package io.socket.engine

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class PacketCodecTest {
    @Test
    fun eachPacketTypeDecodesFromItsText() {
        assertEquals(
            OpenPacket("abc", listOf("websocket"), 25000, 20000, 1000000),
            PacketCodec.decodePacket("""0{"sid":"abc","upgrades":["websocket"],"pingInterval":25000,"pingTimeout":20000,"maxPayload":1000000}"""),
        )
        // Close, upgrade and noop are singletons, so identity is checked, not equality.
        assertSame(ClosePacket, PacketCodec.decodePacket("1"))
        assertEquals(PingPacket(null), PacketCodec.decodePacket("2"))
        assertEquals(PingPacket("probe"), PacketCodec.decodePacket("2probe"))
        assertEquals(PongPacket("probe"), PacketCodec.decodePacket("3probe"))
        assertEquals(MessagePacket("hello"), PacketCodec.decodePacket("4hello"))
        assertSame(UpgradePacket, PacketCodec.decodePacket("5"))
        assertSame(NoopPacket, PacketCodec.decodePacket("6"))
        assertArrayEquals(byteArrayOf(1, 2, 3), (PacketCodec.decodePacket("bAQID") as BinaryPacket).payload())
        // Empty text has no type digit and yields a parse-error packet instead of throwing.
        assertTrue(PacketCodec.decodePacket("") is ParseErrorPacket)
    }

    @Test
    fun eachPacketTypeEncodesToItsText() {
        // Encoding an open packet writes only its type digit; the handshake fields are not
        // emitted.
        assertEquals("0", PacketCodec.encodePacket(OpenPacket("abc", listOf(), 1, 1, 1)))
        assertEquals("1", PacketCodec.encodePacket(ClosePacket))
        // A ping with null data encodes to the bare digit, with no tail.
        assertEquals("2", PacketCodec.encodePacket(PingPacket(null)))
        assertEquals("3probe", PacketCodec.encodePacket(PongPacket("probe")))
        assertEquals("4hello", PacketCodec.encodePacket(MessagePacket("hello")))
        assertEquals("5", PacketCodec.encodePacket(UpgradePacket))
        assertEquals("6", PacketCodec.encodePacket(NoopPacket))
        assertEquals("bAQID", PacketCodec.encodePacket(BinaryPacket(byteArrayOf(1, 2, 3))))
    }

    @Test
    fun payloadJoinsPacketsWithTheRecordSeparatorAndDecodingStopsAtTheFirstBadOne() {
        val text = PacketCodec.encodePayload(listOf(MessagePacket("a"), PingPacket(null), MessagePacket("b")))
        assertEquals("4a\u001E2\u001E4b", text)
        assertEquals(listOf(MessagePacket("a"), PingPacket(null), MessagePacket("b")), PacketCodec.decodePayload(text))

        // The empty segment between two separators fails to parse, and decoding ends there. The
        // parse error is the last entry, and "4b" is never read.
        val decoded = PacketCodec.decodePayload("4a\u001E\u001E4b")
        assertEquals(2, decoded.size)
        assertEquals(MessagePacket("a"), decoded[0])
        assertTrue(decoded[1] is ParseErrorPacket)
    }
}
