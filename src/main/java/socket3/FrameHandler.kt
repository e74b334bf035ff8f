/*
 * Handles decoded binary messages that Sockrates routes to it by event code.
 */
package socket3

import socket.SocketMessage

interface FrameHandler {
    fun handleFrame(client: Sockrates?, opcode: Int, message: SocketMessage)
}
