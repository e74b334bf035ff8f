/*
 * Bridges media-session operations onto the socket service, one request type code per operation.
 * Each call encodes its request message with the message's ADAPTER. Operations that expect a reply
 * call requestResponse and decode the returned bytes into the matching response type. Toggle,
 * close-consumer and renegotiate calls use send and do not wait for a reply. Errors never escape:
 * they are logged and turned into false, null or nothing, so callers learn of failure only from
 * the return value.
 */
package app.hive.socket

import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.KickAllPeersRequest
import media.edge.KickAllPeersResponse
import media.edge.KickPeerRequest
import media.edge.KickPeerResponse
import media.edge.PeerLeaveRequest
import media.edge.PeerLeaveResponse
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest
import id.SignalingProtocol.MediaRequestType
import id.SocketService
import app.media.CreateTransportRequest
import app.media.CreateTransportResponse
import app.media.RenegotiateRequest
import observability.AppLogger

/**
 * The only state is the injected socket service, so this class imposes no order between calls and
 * keeps nothing between them.
 */
class DefaultHiveSFUSocketHandler(
    private val socketService: SocketService
) : HiveRequestHandler {

    /**
     * Returns true only when the decoded status equals "success" exactly. A null reply, a decode
     * failure, or any other status (for example "Success" or "failed") returns false.
     */
    override suspend fun kickAll(): Boolean {
        AppLogger.debug("HiveSFUSocketHandler::kickAll")
        val res =
            socketService.requestResponse(
                MediaRequestType.KICK_ALL.code,
                KickAllPeersRequest().encode()
            )

        // requestResponse returns a nullable payload, and a missing reply counts as failure rather
        // than an exception.
        if (res == null) {
            AppLogger.warn("HiveSFUSocketHandler::kickAll::socket response is null")
            return false
        }

        val resp =
            try {
                // A return inside the catch leaves the whole function, so resp is always a decoded
                // response when the status check runs.
                KickAllPeersResponse.ADAPTER.decode(res)
            } catch (e: Exception) {
                AppLogger.warn("HiveSFUSocketHandler::kickAll::failed to decode KickAllPeersResponse")
                return false
            }

        return resp.status == "success"
    }


    /**
     * Same flow and result rule as kickAll, but the request carries the peerId of the peer to
     * remove.
     */
    override suspend fun kickPeer(peerId: String): Boolean {
        AppLogger.debug("HiveSFUSocketHandler::kickPeer $peerId")
        val res =
            socketService.requestResponse(
                MediaRequestType.KICK_PEER.code,
                KickPeerRequest(peerId).encode()
            )

        if (res == null) {
            AppLogger.warn("HiveSFUSocketHandler::kickPeer::socket response is null")
            return false
        }

        val resp =
            try {
                KickPeerResponse.ADAPTER.decode(res)
            } catch (e: Exception) {
                AppLogger.warn("HiveSFUSocketHandler::kickPeer::failed to decode KickPeerResponse")
                return false
            }

        return resp.status == "success"
    }


    /**
     * Fire-and-forget: nothing is awaited from the server. Encode or send errors are logged and
     * swallowed, so the caller cannot tell whether the message went out.
     */
    override suspend fun renegotiate(request: RenegotiateRequest) {
        try {
            val encodedMessage = RenegotiateRequest.ADAPTER.encode(request)

            socketService.send(
                MediaRequestType.RENEGOTIATE_SESSION_DESCRIPTION.code,
                encodedMessage,
            )
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on renegotitate session description: " + e.message)
        }
    }

    /**
     * Returns the decoded reply, or null when the send fails, no reply arrives, or decoding fails.
     * Only the exception message is logged, so these cases cannot be told apart from the return
     * value.
     */
    override suspend fun consume(request: ConsumePeerRequest): ConsumePeerResponse? {
        try {
            val decoderAdapter = ConsumePeerResponse.ADAPTER
            val encodedMessage = ConsumePeerRequest.ADAPTER.encode(request)
            val rawResponse =
                socketService.requestResponse(
                    MediaRequestType.CONSUME.code,
                    encodedMessage
                )

            // The !! turns a null reply into an exception that the catch below handles, so a null
            // reply ends as a null result.
            return decoderAdapter.decode(rawResponse!!)
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on consume: " + e.message)
        }
        return null
    }

    /**
     * Same request/decode/null-on-error flow as consume, using the close-producer code and its
     * response type.
     */
    override suspend fun closeProducer(request: ProducerCloseRequest): ProducerClosingResponse? {
        try {
            val decoderAdapter = ProducerClosingResponse.ADAPTER
            val encodedMessage = ProducerCloseRequest.ADAPTER.encode(request)

            val rawResponse =
                socketService.requestResponse(
                    MediaRequestType.CLOSE_PRODUCER.code,
                    encodedMessage
                )

            return decoderAdapter.decode(rawResponse!!)
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on close producer: " + e.message)
        }
        return null
    }

    /**
     * Same flow as consume. A null result means no transport description was obtained, whatever
     * the cause.
     */
    override suspend fun createTransport(request: CreateTransportRequest): CreateTransportResponse? {
        try {
            val decoderAdapter = CreateTransportResponse.ADAPTER
            val encodedMessage = CreateTransportRequest.ADAPTER.encode(request)

            val rawResponse =
                socketService.requestResponse(
                    MediaRequestType.CREATE_WEBRTC_TRANSPORT.code,
                    encodedMessage
                )

            return decoderAdapter.decode(rawResponse!!)
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on create transport: " + e.message)
        }
        return null
    }

    /**
     * Fire-and-forget like renegotiate. Failures are only logged.
     */
    override suspend fun toggleConsumer(request: ConsumerToggleRequest) {
        try {
            val encodedMessage = ConsumerToggleRequest.ADAPTER.encode(request)

            socketService.send(
                MediaRequestType.TOGGLE_CONSUMER.code,
                encodedMessage
            )
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on toggle consumer: " + e.message)
        }
    }

    /**
     * Sends one encoded ConsumerCloseRequest under the close-consumer code and waits for no reply.
     * Errors are logged and swallowed.
     */
    override suspend fun closeConsumers(request: ConsumerCloseRequest) {
        try {
            val encodedMessage = ConsumerCloseRequest.ADAPTER.encode(request)

            socketService.send(
                MediaRequestType.CLOSE_CONSUMER.code,
                encodedMessage
            )
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on close consumer: " + e.message)
        }
    }

    /**
     * Returns the decoded leave reply, or null on any send, missing-reply or decode failure.
     */
    override suspend fun leaveRoom(request: PeerLeaveRequest): PeerLeaveResponse? {
        try {
            val decoderAdapter = PeerLeaveResponse.ADAPTER
            val encodedMessage = PeerLeaveRequest.ADAPTER.encode(request)

            val rawResponse =
                socketService.requestResponse(
                    MediaRequestType.LEAVE_ROOM.code,
                    encodedMessage
                )

            return decoderAdapter.decode(rawResponse!!)
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on leave room: " + e.message)
        }
        return null
    }

    /**
     * Fire-and-forget toggle of a producer. No reply is read, and errors are only logged.
     */
    override suspend fun toggleProducer(request: ProducerToggleRequest) {
        try {
            val encodedMessage = ProducerToggleRequest.ADAPTER.encode(request)

            socketService.send(
                MediaRequestType.TOGGLE_PRODUCER.code,
                encodedMessage
            )
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on toggle producer: " + e.message)
        }
    }


    /**
     * Same flow as consume, using the produce code. A null result covers a send error, a missing
     * reply and a decode failure alike.
     */
    override suspend fun produce(request: ProducerCreateRequest): ProducerCreateResponse? {
        try {
            val decoderAdapter = ProducerCreateResponse.ADAPTER
            val encodedMessage = ProducerCreateRequest.ADAPTER.encode(request)

            val rawResponse =
                socketService.requestResponse(
                    MediaRequestType.PRODUCE.code,
                    encodedMessage
                )

            return decoderAdapter.decode(rawResponse!!)
        } catch (e: Exception) {
            AppLogger.error("HiveSocketHandler: Error on produce: " + e.message)
        }
        return null
    }

}
