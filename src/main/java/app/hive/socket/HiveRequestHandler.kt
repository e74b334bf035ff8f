package app.hive.socket

import app.media.CreateTransportRequest
import app.media.CreateTransportResponse
import app.media.RenegotiateRequest
import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest
import media.edge.PeerLeaveRequest
import media.edge.PeerLeaveResponse

/**
 * Each call is identified by its request and response types: requestRoomState carries a
 * ProducerCreateRequest and returns a ProducerCreateResponse.
 */
interface HiveRequestHandler {
    suspend fun requestRoomState(request: ProducerCreateRequest): ProducerCreateResponse
    /**
     * The send methods return nothing, so no reply reaches the caller. The request methods return
     * a typed response.
     */
    suspend fun sendEventNotice(request: ProducerToggleRequest)
    suspend fun requestPeerState(request: PeerLeaveRequest): PeerLeaveResponse
    suspend fun sendPeerUpdate(request: ConsumerCloseRequest)
    suspend fun sendMediaUpdate(request: ConsumerToggleRequest)
    suspend fun requestMediaInfo(request: CreateTransportRequest): CreateTransportResponse
    suspend fun requestPeerInfo(request: ProducerCloseRequest): ProducerClosingResponse
    suspend fun requestRoomInfo(request: ConsumePeerRequest): ConsumePeerResponse
    suspend fun sendRoomUpdate(request: RenegotiateRequest)
    suspend fun checkPeerStatus(peerId: String): Boolean
    suspend fun fetchRoomStatus(): Boolean
}
