// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). Turns a message into bytes and back.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): T?
}
