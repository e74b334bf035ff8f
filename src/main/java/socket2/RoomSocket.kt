package socket2

import io.socket.client.AckWithTimeout
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suppresses the lint warning for the numeric literals 100, 500L and 20000L below.
 */
@Suppress("MagicNumber")
class RoomSocket(
    endpoint: String,
    options: SocketOptions?,
) {
    val socket: Socket =
        IO.socket(
            endpoint,
            IO.Options().apply {
                reconnectionAttempts = 100
                reconnectionDelay = 500L
                query = options?.query?.entries?.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
            },
        )

    fun connect() {
        socket.connect()
    }

    fun close() {
        socket.close()
    }

    fun disconnect() {
        socket.disconnect()
    }

    /**
     * Suspends the caller until the acknowledgement callback runs, then returns the decoded first
     * acknowledgement argument; an acknowledgement that does not come within 20 s gives "NO ACK".
     */
    suspend fun emitWithAck(
        event: String?,
        data: String?,
    ) = suspendCoroutine<String> {
        // Inside this callback, data is the acknowledgement arguments, not the data parameter that
        // was sent. A disconnect, the timer and a late ack may each answer: only the first resumes.
        val answered = AtomicBoolean()
        socket.emit(event, arrayOf(data), object : AckWithTimeout(20000L) {
            override fun onSuccess(vararg data: Any?) {
                // The first acknowledgement argument carries the response; a null one gives "".
                if (answered.compareAndSet(false, true)) it.resume(data.firstOrNull()?.toString().orEmpty())
            }

            override fun onTimeout() {
                if (answered.compareAndSet(false, true)) it.resume("NO ACK")
            }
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
