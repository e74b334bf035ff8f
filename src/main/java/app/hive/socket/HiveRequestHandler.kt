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
 * Each call is identified by its request and response types: produce carries a
 * ProducerCreateRequest and returns a ProducerCreateResponse, or null when there is none.
 */
interface HiveRequestHandler {
    suspend fun produce(request: ProducerCreateRequest): ProducerCreateResponse?
    /**
     * The one-way methods return nothing, so no reply reaches the caller. The request methods
     * return a typed response.
     */
    suspend fun toggleProducer(request: ProducerToggleRequest)
    suspend fun leaveRoom(request: PeerLeaveRequest): PeerLeaveResponse?
    suspend fun closeConsumers(request: ConsumerCloseRequest)
    suspend fun toggleConsumer(request: ConsumerToggleRequest)
    suspend fun createTransport(request: CreateTransportRequest): CreateTransportResponse?
    suspend fun closeProducer(request: ProducerCloseRequest): ProducerClosingResponse?
    suspend fun consume(request: ConsumePeerRequest): ConsumePeerResponse?
    suspend fun renegotiate(request: RenegotiateRequest)
    suspend fun kickPeer(peerId: String): Boolean
    suspend fun kickAll(): Boolean
}
