@file:OptIn(ExperimentalEncodingApi::class)

package io.socket.engine

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Engine.IO packet codec — supports protocol **v4** (multi-packet payloads separated by
 * `\u001E`) only.
 */
object PacketCodec {

    /** Engine.IO protocol version — always 4. */
    private const val PROTOCOL_VERSION = 4

    /** Record separator character used in Engine.IO v4 payload framing. */
    private const val RECORD_SEPARATOR = '\u001E'

    /**
     * One shared instance is returned for every decode failure. Check for it with `is
     * ParseErrorPacket`.
     */
    private val PARSE_ERROR_PACKET = ParseErrorPacket("parser error")

    /**
     * Decodes an Engine.IO **v4** encoded payload into a list of [EnginePacket]s.
     *
     * Multiple packets are separated by [RECORD_SEPARATOR] (`\u001E`).
     * If any packet fails to decode, a [ParseErrorPacket] is appended and
     * processing stops.
     *
     * @param encodedPayload the raw encoded payload string.
     * @return the list of decoded packets (may contain a single [ParseErrorPacket]).
     */
    fun decodePayload(encodedPayload: String): List<EnginePacket> {
        // An empty payload splits into [""], and a trailing separator leaves a final "". Either
        // one decodes to a parse error.
        val splitStrings = encodedPayload.split(RECORD_SEPARATOR)
        val packets = ArrayList<EnginePacket>()
        for (data in splitStrings) {
            val packet = decodePacket(data)
            packets.add(packet)
            // Decoding stops at the first error. Packets decoded before it are kept, and the error
            // packet is last.
            if (packet is ParseErrorPacket) {
                break
            }
        }
        return packets
    }

    /**
     * Decodes a single Engine.IO packet string into an [EnginePacket].
     *
     * @param data the encoded packet string (type char + optional payload).
     * @return the decoded packet, or a [ParseErrorPacket] if [data] is `null` or empty.
     */
    fun decodePacket(data: String?): EnginePacket {
        if (data == null || data.isEmpty()) {
            return PARSE_ERROR_PACKET
        }
        // The payload is null when only the type character is present. For example, "2" gives
        // PingPacket(null), and "2probe" gives payload "probe".
        val payload = data.drop(1).ifEmpty { null }
        // The '0' and 'b' branches need a payload, so a lone "0" or "b" fails on `!!`. An unknown
        // type character throws rather than returning a parse error.
        return when (val type = data[0]) {
            '0' -> Json.decodeFromString<OpenPacket>(payload!!)
            '1' -> ClosePacket
            '2' -> PingPacket(payload)
            '3' -> PongPacket(payload)
            '4' -> MessagePacket(payload)
            '5' -> UpgradePacket
            '6' -> NoopPacket
            'b' -> createBinaryPacket(Base64.decode(payload!!))
            else -> {
                val message = "Unknown Engine.IO packet type $type"
                throw IllegalStateException(message)
            }
        }
    }

    /**
     * Wraps raw binary [encodedPacket] bytes into a [BinaryPacket].
     *
     * @param encodedPacket the raw binary payload.
     * @return a [BinaryPacket] wrapping [encodedPacket].
     */
    fun createBinaryPacket(encodedPacket: ByteArray): EnginePacket {
        return BinaryPacket(encodedPacket)
    }

    /**
     * Encodes a list of [EnginePacket]s into an Engine.IO **v4** payload string,
     * separating each packet with [RECORD_SEPARATOR] (`\u001E`).
     *
     * @param packets the packets to encode.
     * @return an empty `"0:"` payload for empty input, or all packets joined by
     * [RECORD_SEPARATOR].
     */
    fun encodePayload(packets: List<EnginePacket>): String {
        if (packets.isEmpty()) {
            // Empty input is encoded as the literal "0:" rather than an empty string.
            return "0:"
        }
        val encodedPackets = packets.map { this.encodePacket(it) }
        return encodedPackets.joinToString("" + RECORD_SEPARATOR)
    }

    /**
     * Encodes a single [EnginePacket] into its Engine.IO wire-format string
     * (type character + optional payload).
     *
     * Binary packets are Base64-encoded with a leading `'b'` prefix.
     *
     * @param packet the packet to encode.
     * @return the encoded packet string.
     */
    fun encodePacket(packet: EnginePacket): String {
        val type = packet.type().toString()
        if (packet is MessagePacket) {
            return type + (packet.payload() ?: "")
        } else if (packet is PingPacket) {
            return type + (packet.payload() ?: "")
        } else if (packet is PongPacket) {
            return type + (packet.payload() ?: "")
        } else if (packet is BinaryPacket) {
            // Binary packets replace the type character with 'b'. This mirrors the 'b' branch in
            // decodePacket.
            return "b" + Base64.encode(packet.payload())
        }
        // All other packets are encoded as the type character alone, for example ClosePacket
        // becomes "1".
        return type
    }

    /**
     * Returns the Engine.IO protocol version handled by this codec (always `4`).
     *
     * @return `4`.
     */
    fun getProtocolVersion(): Int {
        return PROTOCOL_VERSION
    }
}
