package socket2

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suppresses the lint warning for the numeric literals 100 and 500L passed below.
 */
@Suppress("MagicNumber")
class RoomSocket(
    endpoint: String,
    offer: OfferMediaObject?,
) {
    val socket: Socket =
        IO.socket(
            endpoint,
            IO.Options().apply {
                reconnectionAttempts = 100
                reconnectionDelay = 500L
            },
        )

    fun close() {
        socket.close()
    }

    fun disconnect() {
        socket.disconnect()
    }

    /**
     * Suspends the caller until the acknowledgement callback runs, then returns the decoded first
     * acknowledgement argument.
     */
    suspend fun emitWithAck(
        event: String?,
        data: String?,
    ) = suspendCoroutine<String> {
        // Inside this callback, data is the acknowledgement arguments, not the data parameter that
        // was sent.
        socket.emit(event, arrayOf(data), Ack { data ->
            // The first acknowledgement argument carries the response
            val response =
                data
                    ?.firstOrNull()
                    ?.let { it.toString() }
            // A missing or null acknowledgement resumes with an empty string, which callers cannot
            // tell apart from an empty reply.
            it.resume(response.orEmpty())
        })
    }

    fun emit(
        event: String,
        data: String,
    ) {
        socket.emit(event, data)
    }

    fun isConnected() = socket.connected()
}
