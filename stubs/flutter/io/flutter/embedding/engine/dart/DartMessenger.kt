// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). The engine's message pipe between the platform side and the Dart side, as a pair
// of ends: what one end sends on a channel reaches the handler the other end set for that
// channel, and the handler's reply comes back to the sender's callback.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class DartMessenger private constructor() : BinaryMessenger {
    private lateinit var other: DartMessenger
    private val handlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** With no handler on the other end the reply is null, as for a call nobody implements. */
    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = other.handlers[channel]
        if (handler == null) {
            callback?.reply(null)
            return
        }
        handler.onMessage(message) { reply -> callback?.reply(reply) }
    }

    companion object {
        /** The platform end (the plug-ins' binaryMessenger) and the Dart end (the host's). */
        fun pair(): Pair<DartMessenger, DartMessenger> {
            val platform = DartMessenger()
            val dart = DartMessenger()
            platform.other = dart
            dart.other = platform
            return platform to dart
        }
    }
}
