// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). A call on a method channel: the method's name and its arguments. The functions
// below are the channels' own wire form, in the standard codec: a call is [method, arguments],
// a reply or event is [value] on success or [code, message, details] on error, and no message
// at all means "not implemented" (a reply) or "end of stream" (an event).
package io.flutter.plugin.common

import java.nio.ByteBuffer

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The value under [key] when the arguments are a map. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

internal fun encodeCall(method: String, arguments: Any?): ByteBuffer? =
    StandardMessageCodec.INSTANCE.encodeMessage(listOf(method, arguments))

internal fun decodeCall(message: ByteBuffer?): MethodCall {
    val call = StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>
    return MethodCall(call[0] as String, call[1])
}

internal fun encodeSuccess(value: Any?): ByteBuffer? = StandardMessageCodec.INSTANCE.encodeMessage(listOf(value))

internal fun encodeError(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer? =
    StandardMessageCodec.INSTANCE.encodeMessage(listOf(errorCode, errorMessage, errorDetails))

internal fun decodeEnvelope(message: ByteBuffer?): List<*>? =
    StandardMessageCodec.INSTANCE.decodeMessage(message) as List<*>?
