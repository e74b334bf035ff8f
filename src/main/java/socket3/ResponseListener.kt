package socket3

import kotlinx.coroutines.CompletableDeferred
import okio.ByteString.Companion.toByteString
import socket.SocketMessage

/** Completes the waiting request with the first frame of its event that carries its id. */
class ResponseListener(
    private val correlationId: String,
    private val client: Sockrates,
    private val response: CompletableDeferred<SocketMessage>,
) : FrameHandler {
    override fun handleFrame(client: Sockrates?, opcode: Int, message: SocketMessage) {
        if (message.messageId == correlationId) {
            response.complete(message)
        }
    }
}

/** Encodes one request frame and sends it on the client's session. */
suspend fun sendRequestBody(event: Int, correlationId: String?, payload: ByteArray?, client: Sockrates) {
    client.sendBinary(
        MessageCodec.encode(SocketMessage(event, correlationId, payload?.toByteString()))
    )
}
