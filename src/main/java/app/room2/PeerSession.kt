/*
 * Declares the internal per-peer session contract. It extends the RoomBase media controls with
 * transport creation and connection, participant addition, consumer sync and disconnect handling.
 * Suspend members must be called from coroutines, and listeners are set through plain setters.
 */
package app.room2

import controllers.ControllerContainer
import dyte.socket.inbound.ConsumerClosedModel
import dyte.socket.inbound.ConsumerModel
import io.evbenor.core.network.models.IceServerData
import socket.outbound.PeerInfo
import socket.outbound.TransportDirection
import webrtc.ProducerState

internal interface PeerSession : RoomBase {
    fun setStatusListener(listener: ConsumerClosedModel)
    suspend fun onPeerDisconnected(peerId: String)
    suspend fun createTransport(
        direction: TransportDirection,
        iceParameters: List<IceServerData>
    )
    suspend fun connectTransport(
        direction: TransportDirection,
        iceParameters: List<IceServerData>
    )
    fun getPeers(): Pair<Any, ProducerState>
    suspend fun addParticipant(model: PeerInfo)
    /**
     * Completion is reported through the onComplete callback, because this function is not
     * suspend.
     */
    fun syncMedia(consumer: ConsumerModel, onComplete: () -> Unit)
    fun setListener(listener: ControllerContainer)
}
