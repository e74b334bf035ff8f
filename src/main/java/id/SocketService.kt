/*
 * Defines the contract for a socket connection: fire-and-forget sends, request/response calls
 * keyed by a message id, connect and disconnect, and listeners registered per event code or for
 * state changes.
 */
package id

import java.util.concurrent.CancellationException

interface SocketService {
    suspend fun send(
        type: Int,
        data: ByteArray?,
        messageId: String? = null,
    )

    @Throws(SocketServiceException::class, CancellationException::class)
    suspend fun requestResponse(
        type: Int,
        data: ByteArray?,
        messageId: String? = null,
    ): ByteArray?

    suspend fun connect()

    suspend fun disconnect()

    fun addMessageListener(event: Int, listener: MessageListener)

    fun removeMessageListener(event: Int, listener: MessageListener)

    fun addStateListener(listener: ConnectionStateListener)

    fun updatePeerId(peerId: String)
}
