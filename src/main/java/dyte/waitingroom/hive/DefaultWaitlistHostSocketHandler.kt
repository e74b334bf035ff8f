/*
 * Lets a host read, accept, deny and watch waiting-room requests over SocketService, encoding and
 * decoding each payload with that message type's ADAPTER. One-shot calls go out through
 * requestResponse or send. hostEvents registers one MessageListener under two message codes and
 * turns the incoming messages into a Flow of WaitlistHostEvent. A decoding failure becomes an
 * empty list or a dropped message rather than a thrown exception, while encode or send failures on
 * accept and deny come back as Result.Failure. The listeners stay registered only while the flow
 * is being collected.
 */
package dyte.waitingroom.hive

import app.util2.Result
import dyte.observability.DyteLogger
import id.MessageListener
import id.SignalingProtocol.MediaRequestType
import id.SignalingProtocol.RoomRequestType
import id.SocketService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import media.edge.PeerJoinBroadcastResponse
import socket.room.AcceptWaitingRoomRequests
import socket.room.DenyWaitingRoomRequests
import socket.room.GetWaitingRoomRequests
import socket.room.WaitingRoomRequest

class DefaultWaitlistHostSocketHandler(
    private val socketService: SocketService
) : WaitlistHostSocketHandler {

    companion object {
        /**
         * Builds a WaitingRoomPeer from the request's peerId, userId and displayName. It sits in
         * the companion so the one-shot query and the event flow share the same mapping.
         */
        fun WaitingRoomRequest.toParticipant(): WaitingRoomPeer =
            WaitingRoomPeer(
                peerId = this.peerId,
                userId = this.userId,
                displayName = this.displayName
            )
    }

    override suspend fun getWaitlistedParticipants(): List<WaitingRoomPeer> {
        // A missing reply gives an empty list, and so does an undecodable one, so callers cannot
        // tell either case from an empty waiting room.
        val response = socketService.requestResponse(
            RoomRequestType.GET_WAITING_ROOM_REQUESTS.code,
            null
        ) ?: return emptyList()
        val decoded = try {
            GetWaitingRoomRequests.ADAPTER.decode(response)
        } catch (e: Exception) {
            DyteLogger.error("WaitlistHostSocketHandler::getWaitlistedParticipants::failed to decode GetWaitingRoomRequests")
            return emptyList()
        }
        return decoded.requests.map { it.toParticipant() }
    }

    /**
     * Sends without waiting for a reply, so Success only means that encoding and send did not
     * throw, not that the peers were admitted.
     */
    override suspend fun acceptWaitlistedParticipant(peerIds: List<String>): Result<Unit, Exception> {
        val request = AcceptWaitingRoomRequests(peerIds)
        return try {
            val payload = AcceptWaitingRoomRequests.ADAPTER.encode(request)
            socketService.send(RoomRequestType.ACCEPT_WAITING_ROOM_REQUESTS.code, payload)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    /**
     * Works like acceptWaitlistedParticipant but uses the deny code. An empty peerIds list is
     * still encoded and sent.
     */
    override suspend fun rejectWaitlistedParticipant(peerIds: List<String>): Result<Unit, Exception> {
        val request = DenyWaitingRoomRequests(peerIds)
        return try {
            val payload = DenyWaitingRoomRequests.ADAPTER.encode(request)
            socketService.send(RoomRequestType.DENY_WAITING_ROOM_REQUESTS.code, payload)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    override fun hostEvents(): Flow<WaitlistHostEvent> {
        val flow = callbackFlow<WaitlistHostEvent> {
            val listener = object : MessageListener {
                // Only the two registered codes are handled here; any other type falls through the
                // when and emits nothing.
                override fun onMessage(type: Int, sender: String?, payload: ByteArray?) {
                    when (type) {
                        RoomRequestType.GET_WAITING_ROOM_REQUESTS.code -> {
                            // A null or undecodable payload still emits an update with an empty
                            // list, so subscribers see the waitlist as cleared.
                            val participants = if (payload != null) {
                                try {
                                    GetWaitingRoomRequests.ADAPTER.decode(payload).requests
                                        .map { it.toParticipant() }
                                } catch (e: Exception) {
                                    DyteLogger.error("WaitlistHostSocketHandler::handleWaitlistHostEvent::failed to decode GetWaitingRoomRequests")
                                    null
                                }
                            } else null
                            // trySend does not suspend. If the channel cannot take the event, the
                            // event is lost rather than blocking the caller of onMessage.
                            trySend(WaitlistHostEvent.WaitlistUpdate(participants ?: emptyList()))
                        }
                        MediaRequestType.PEER_JOINED_BROADCAST.code -> {
                            // This return leaves onMessage itself, so a null broadcast emits
                            // nothing.
                            if (payload == null) return
                            try {
                                val response = PeerJoinBroadcastResponse.ADAPTER.decode(payload)
                                val peerId = response.participant?.peerId

                                // A PeerJoined event is emitted only when the broadcast carries a
                                // participant that has a peerId.
                                peerId?.let {
                                    trySend(WaitlistHostEvent.PeerJoined(it))
                                }
                            } catch (e: Exception) {
                                // Malformed broadcasts are ignored.
                            }
                        }
                    }
                }
            }

            // Registration runs inside the producer, so it starts only when the flow is collected.
            // callbackFlow requires awaitClose; it keeps the producer alive and unregisters the
            // listener on cancellation.
            addListeners(listener)
            awaitClose {
                removeListeners(listener)
            }
        }

        // Moves the producer block, including listener registration and removal, onto the IO
        // dispatcher, while collectors keep their own context.
        return flow.flowOn(Dispatchers.IO)
    }

    /**
     * The same listener instance is registered under both codes, so removeListeners must be given
     * that same instance to unregister it from each.
     */
    private fun addListeners(listener: MessageListener) {
        socketService.addMessageListener(RoomRequestType.GET_WAITING_ROOM_REQUESTS.code, listener)
        socketService.addMessageListener(MediaRequestType.PEER_JOINED_BROADCAST.code, listener)
    }

    private fun removeListeners(listener: MessageListener) {
        socketService.removeMessageListener(
            RoomRequestType.GET_WAITING_ROOM_REQUESTS.code,
            listener
        )
        socketService.removeMessageListener(
            MediaRequestType.PEER_JOINED_BROADCAST.code,
            listener
        )
    }
}
