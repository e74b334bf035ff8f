/*
 * Joins a room and exchanges broadcast messages over a SocketService, encoding each outgoing
 * message with its ADAPTER. Joining takes two requests: joinRoom sends JOIN_ROOM with the display
 * name, preset and an optional location from an IP lookup, and completeJoinRoom sends
 * SELF_JOIN_COMPLETE and decodes the reply. Both broadcast methods wrap a JSON payload in a
 * BroadcastMessage and send it without waiting for a reply. registerBroadcastListeners binds
 * caller callbacks to the protocol codes of incoming server messages. Failures inside each
 * method's try block are logged through SdkLogger and not rethrown.
 */
package app.hive.socket

import app.evbenor.presign.NetworkService
import app.util.JsonConverter.toByteString
import controllers.MetaController
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import media.edge.GeoLocation
import okio.ByteString.Companion.encodeUtf8
import media.edge.PeerJoinCompleteRequest
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerJoinRequest
import observability.SdkLogger
import id.MessageListener
import id.SignalingProtocol
import id.SocketService
import socket.room.BroadcastMessage

/**
 * The json instance turns broadcast payloads into bytes, and apiClient supplies the IP details
 * that give the join location.
 */
internal class DefaultHiveNodeSocketHandler(
    private val socketService: SocketService,
    private val json: Json,
    private val metaController: MetaController,
    private val apiClient: NetworkService
) : HiveNodeSocketHandler {

    /**
     * Any reply to the join request is discarded, so the caller learns nothing of the outcome and
     * only a log line records success or failure.
     */
    override suspend fun joinRoom(preset: String, displayName: String, prejoined: Boolean) {
        // The IP lookup and coordinate parsing run outside the try below. A failure here, such as
        // toFloat on a non-numeric part, leaves joinRoom instead of being logged. The lookup
        // reports the caller's own address, so no address is passed.
        val ipAddress = ""
        // This stays null if the lookup returns null, has no location, or the location does not
        // split into exactly two parts. For example, "12.5,77.6" gives latitude 12.5 and longitude
        // 77.6, while "12.5" alone leaves it null.
        var location: GeoLocation? = null

        // Location is reported as "latitude,longitude"
        apiClient.fetchIpDetails(ipAddress)?.location
            ?.split(",")
            ?.takeIf { it.size == 2 }?.let { (lat, lng) ->
                location = GeoLocation(
                    latitude = lat.toFloat(),
                    longitude = lng.toFloat()
                )
            }

        // The preset string goes on the wire as UTF-8 bytes, while the display name is sent as it
        // is.
        val request = PeerJoinRequest(
            displayName = displayName,
            prejoined = prejoined,
            preset = preset.encodeUtf8(),
            location = location
        )

        // Errors from encoding or from the request are logged here and swallowed, so joinRoom
        // returns normally even when the join failed.
        try {
            val encoded = PeerJoinRequest.ADAPTER.encode(request)
            socketService.requestResponse(
                SignalingProtocol.MediaRequestType.JOIN_ROOM.code,
                encoded
            )

            SdkLogger.info("HiveSocketHandler: joined to socket room")
        } catch (e: Exception) {
            SdkLogger.error("HiveSocketHandler: Error on join room: ${e.message}")
        }
    }

    /**
     * Returns the decoded reply, or null when anything in the exchange fails, so null alone does
     * not say which step went wrong.
     */
    override suspend fun completeJoinRoom(): PeerJoinCompleteResponse? {
        try {
            val request = PeerJoinCompleteRequest()
            val payload = PeerJoinCompleteRequest.ADAPTER.encode(request)
            val peerJoinCompleteResponse =
                socketService.requestResponse(
                    SignalingProtocol.MediaRequestType.SELF_JOIN_COMPLETE.code,
                    payload
                )

            // A null reply makes !! throw, and the catch below turns that into a null return, the
            // same as a decode error.
            return PeerJoinCompleteResponse.ADAPTER.decode(peerJoinCompleteResponse!!)
        } catch (e: Exception) {
            SdkLogger.error("HiveSocketHandler: Error on complete join room: ${e.message}")
        }

        return null
    }

    /**
     * scheduledAt is stamped with the current epoch milliseconds at build time, and send does not
     * wait for any reply.
     */
    override suspend fun broadcastMessage(type: String, payload: JsonObject) {
        try {
            val message = BroadcastMessage(
                customType = type,
                payload = json.toByteString(payload),
                scheduledAt = Clock.System.now().toEpochMilliseconds()
            )

            val encoded = BroadcastMessage.ADAPTER.encode(message)
            socketService.send(SignalingProtocol.RoomRequestType.BROADCAST_MESSAGE.code, encoded)
        } catch (e: Exception) {
            SdkLogger.error("HiveSocketHandler: Error on broadcast message: ${e.message}")
        }
    }

    /**
     * Builds the same message as broadcastMessage plus the peerIds list, and sends it under
     * BROADCAST_TO_PEERS rather than BROADCAST_MESSAGE.
     */
    override suspend fun broadcastMessageToPeers(
        type: String,
        peerIds: List<String>,
        payload: JsonObject
    ) {
        try {
            val message = BroadcastMessage(
                customType = type,
                payload = json.toByteString(payload),
                scheduledAt = Clock.System.now().toEpochMilliseconds(),
                peerIds = peerIds
            )

            val encoded = BroadcastMessage.ADAPTER.encode(message)
            socketService.send(
                SignalingProtocol.RoomRequestType.BROADCAST_TO_PEERS.code,
                encoded
            )
        } catch (e: Exception) {
            SdkLogger.error("HiveSocketHandler: Error on broadcast message to peers: ${e.message}")
        }
    }

    /**
     * Each callback is bound to exactly one message code. Unlike the other codes, the general
     * broadcast code comes from RoomRequestType.
     */
    override fun registerBroadcastListeners(
        onPeerJoinedBroadcast: MessageListener,
        onPeerProducerCreateBroadcast: MessageListener,
        onPeerProducerToggleBroadcast: MessageListener,
        onSelectedPeer: MessageListener,
        onSelectedPeerDiff: MessageListener,
        onPeerLeaveBroadcast: MessageListener,
        onPeerProducerCloseBroadcast: MessageListener,
        onGlobalPeerPinBroadcast: MessageListener,
        onBroadcastMessage: MessageListener,
        onMediaRoomTerminationBroadcast: MessageListener
    ) {
        // Register message listeners
        socketService.addMessageListener(SignalingProtocol.MediaRequestType.PEER_JOINED_BROADCAST.code, onPeerJoinedBroadcast)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.PEER_PRODUCER_CREATE_BROADCAST.code, onPeerProducerCreateBroadcast)


        socketService.addMessageListener(SignalingProtocol.MediaRequestType.PEER_PRODUCER_TOGGLE_BROADCAST.code, onPeerProducerToggleBroadcast)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.SELECTED_PEER.code, onSelectedPeer)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.SELECTED_PEER_DIFF.code, onSelectedPeerDiff)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.PEER_LEAVE_BROADCAST.code, onPeerLeaveBroadcast)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.PEER_PRODUCER_CLOSE_BROADCAST.code, onPeerProducerCloseBroadcast)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.GLOBAL_PEER_PIN_BROADCAST.code, onGlobalPeerPinBroadcast)

        // This is the same code that broadcastMessage sends with.
        socketService.addMessageListener(SignalingProtocol.RoomRequestType.BROADCAST_MESSAGE.code, onBroadcastMessage)

        socketService.addMessageListener(SignalingProtocol.MediaRequestType.MEDIA_ROOM_TERMINATION_BROADCAST.code, onMediaRoomTerminationBroadcast)
    }
}
