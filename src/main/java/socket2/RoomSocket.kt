package socket2

import de.g_2
import de.h_2
import de.m_2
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
    val socket: m_2 =
        g_2.a.b(
            endpoint,
            h_2().apply {
                K(100)
                L(500L)
            },
        )

    fun close() {
        socket.m()
    }

    fun disconnect() {
        socket.o()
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
        socket.p(event, data) { data ->
            // The first acknowledgement argument carries the response
            val response =
                data
                    ?.firstOrNull()
                    ?.let { ee.e_2.a(it) }
            // A missing or null acknowledgement resumes with an empty string, which callers cannot
            // tell apart from an empty reply.
            it.resume(response.orEmpty())
        }
    }

    fun emit(
        event: String,
        data: String,
    ) {
        socket.b(event, data)
    }

    fun isConnected() = socket.u()
}
