package io.socket.engine

import kotlinx.serialization.Serializable

/**
 * An Engine.IO v4 packet. type() is its type character on the wire.
 */
sealed class EnginePacket {
    abstract fun type(): Char
}

/** The handshake the server opens a session with (type '0', a JSON payload). */
@Serializable
data class OpenPacket(
    val sid: String,
    val upgrades: List<String>,
    val pingInterval: Long,
    val pingTimeout: Long,
    val maxPayload: Long,
) : EnginePacket() {
    override fun type() = '0'
}

object ClosePacket : EnginePacket() {
    override fun type() = '1'
}

data class PingPacket(private val payload: String?) : EnginePacket() {
    override fun type() = '2'
    fun payload(): String? = payload
}

data class PongPacket(private val payload: String?) : EnginePacket() {
    override fun type() = '3'
    fun payload(): String? = payload
}

data class MessagePacket(private val payload: String?) : EnginePacket() {
    override fun type() = '4'
    fun payload(): String? = payload
}

object UpgradePacket : EnginePacket() {
    override fun type() = '5'
}

object NoopPacket : EnginePacket() {
    override fun type() = '6'
}

/** A message with binary data; as text it is written 'b' and the data in Base64. */
class BinaryPacket(private val payload: ByteArray) : EnginePacket() {
    override fun type() = '4'
    fun payload(): ByteArray = payload
}

/** What decoding gives for data that is no packet; it has no type of its own on the wire. */
class ParseErrorPacket(val message: String) : EnginePacket() {
    override fun type() = 'e'
}
