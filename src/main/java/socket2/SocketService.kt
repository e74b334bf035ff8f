/*
 * Declares the socket operations the meeting code uses: connecting, emitting, disconnecting, and
 * registering connection listeners and per-WebSocketEvent message listeners. The request methods
 * take the same RequestMethod and optional JSON data and differ in what they return: a raw String,
 * a Result with a MeetingError, a caller-chosen T, or nothing.
 */
package socket2

import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import app.util2.MeetingError
import app.util2.Result
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

interface SocketService {
    suspend fun connect()

    fun emit(peerId: String)

    fun disconnect()

    suspend fun requestString(
        method: RequestMethod,
        data: JsonElement?,
    ): String

    suspend fun sendWithAck(
        method: RequestMethod,
        data: JsonElement?,
    ): Result<String, MeetingError>

    suspend fun <T> sendEventAndAwait(
        method: RequestMethod,
        data: JsonElement?,
    ): T

    suspend fun sendEvent(
        method: RequestMethod,
        data: JsonElement?,
    )

    fun addConnectionEventListener(listener: ConnectionEventListener)

    fun addMessageEventListener(
        event: WebSocketEvent,
        listener: MessageEventListener,
    )

    suspend fun parsePayloadToString(payload: JsonObject): String
}
