/*
 * Turns a SocketMessage into bytes and back by handing both directions to SocketMessage.ADAPTER.
 */
package socket3

import socket.SocketMessage

internal class MessageCodec {

    companion object {

        fun encode(message: SocketMessage): ByteArray {
            return SocketMessage.ADAPTER.encode(message)
        }

        fun decode(message: ByteArray): SocketMessage {
            return SocketMessage.ADAPTER.decode(message)
        }
    }
}
