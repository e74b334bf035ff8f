package socket3

import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import socket.SocketMessage

/** Hands a decoded binary frame to the listener. */
class BinaryMessageDispatch(
    private val listener: SockratesListener?,
    private val client: Sockrates,
    private val frame: Frame.Binary,
    private val message: SocketMessage,
) : () -> Unit {
    override fun invoke() {
        listener?.onMessage(client, SockratesMessage.Binary(frame.data))
        listener?.onHandshake(client, message)
    }
}

/** Hands a text frame other than the heartbeat to the listener. */
class TextMessageDispatch(
    private val listener: SockratesListener?,
    private val client: Sockrates,
    private val frame: Frame.Text,
) : () -> Unit {
    override fun invoke() {
        listener?.onMessage(client, SockratesMessage.Text(frame.readText()))
    }
}

/** Tells the listener that the server closed the connection. */
class CloseDispatch(
    private val listener: SockratesListener?,
    private val client: Sockrates,
    private val closeReason: CloseReason,
) : () -> Unit {
    override fun invoke() {
        listener?.onClosed(client, closeReason.code.toInt(), closeReason.message)
    }
}

/** Tells the listener that reading the connection failed. */
class ExceptionDispatch(
    private val listener: SockratesListener?,
    private val client: Sockrates,
    private val exception: Exception,
) : () -> Unit {
    override fun invoke() {
        listener?.onFailure(client, exception)
    }
}

/** Tells the client's listener that the client closed the connection. */
class DisconnectDispatch(
    private val client: Sockrates,
    private val closeReason: CloseReason,
) : () -> Unit {
    override fun invoke() {
        client.listener?.onClosed(client, closeReason.code.toInt(), closeReason.message)
    }
}
