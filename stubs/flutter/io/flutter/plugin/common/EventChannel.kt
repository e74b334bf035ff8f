// Stand-in for the Flutter engine's embedding API (io.flutter; the engine is not served by Maven
// Central). A named channel of events over a BinaryMessenger. The platform side sets a
// StreamHandler; the listening side (the Dart side, here the host) calls
// receiveBroadcastStream, whose "listen" call hands the handler a sink, and every event put
// in that sink reaches the listener.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)

        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun endOfStream()
    }

    private val sink = object : EventSink {
        override fun success(event: Any?) = messenger.send(name, encodeSuccess(event))

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            messenger.send(name, encodeError(errorCode, errorMessage, errorDetails))

        override fun endOfStream() = messenger.send(name, null)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = decodeCall(message)
                if (call.method == "listen") it.onListen(call.arguments, sink) else it.onCancel(call.arguments)
                reply.reply(encodeSuccess(null))
            }
        })
    }

    fun receiveBroadcastStream(arguments: Any?, listener: EventSink) {
        messenger.setMessageHandler(name) { message, reply ->
            val envelope = decodeEnvelope(message)
            when {
                envelope == null -> listener.endOfStream()
                envelope.size == 1 -> listener.success(envelope[0])
                else -> listener.error(envelope[0] as String, envelope[1] as String?, envelope[2])
            }
            reply.reply(null)
        }
        messenger.send(name, encodeCall("listen", arguments))
    }
}
