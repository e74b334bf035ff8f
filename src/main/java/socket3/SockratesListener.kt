/*
 * Callbacks for connection events and messages. Each has an empty default body, so an implementer
 * overrides only what it needs.
 */
package socket3

import socket.SocketMessage

interface SockratesListener {
    fun onHandshake(client: Sockrates, message: SocketMessage) {}
    fun onClosed(client: Sockrates, code: Int, reason: String) {}
    fun onFailure(client: Sockrates, exception: Exception) {}
    fun onStateChanged(client: Sockrates, newState: SockratesState) {}
    fun onOpen(client: Sockrates) {}
    fun onMessage(client: Sockrates, message: SockratesMessage) {}
}
