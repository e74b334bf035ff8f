/*
 * Declares the room signalling operations: a two-step join, broadcasting JSON payloads to the room
 * or to chosen peers, and registering callbacks for server broadcasts.
 */
package app.hive.socket

import kotlinx.serialization.json.JsonObject
import media.edge.PeerJoinCompleteResponse
import id.MessageListener

interface HiveNodeSocketHandler {
    /**
     * With preset defaulting to empty and prejoined to false, a caller only has to give a display
     * name.
     */
    suspend fun joinRoom(preset: String = "", displayName: String, prejoined: Boolean = false)

    /**
     * Null stands for any failed exchange, not only for a missing reply.
     */
    suspend fun completeJoinRoom(): PeerJoinCompleteResponse?

    suspend fun broadcastMessage(type: String, payload: JsonObject)

    suspend fun broadcastMessageToPeers(type: String, peerIds: List<String>, payload: JsonObject)

    fun registerBroadcastListeners(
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
    )
}
