/*
 * Implements room control on a socket service by encoding requests with message adapters, sending
 * them, and mapping decoded replies into the app.room value types. kickAll and kickPeer only send
 * and read no reply. The queries use requestResponse and turn a missing reply or a decode failure
 * into a logged error plus null or an empty list. Join messages reach collectors of roomEvents
 * through a listener registered for the JOIN_ROOM type for each collection. The private top-level
 * mappers at the end convert Peer, PeerFlags, StageType and GetRoomStageStateResponse into
 * RoomPeerInfo, RoomStageState and StageStatus.
 */
package app.room

import controllers.StageStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import observability.CoreLogger
import id.MessageListener
import id.SignalingProtocol
import id.SocketService
import socket.room.GetPeerInfoRequest
import socket.room.GetRoomStageStateResponse
import socket.room.Peer
import socket.room.PeerFlags
import socket.room.PeerInfoResponse
import socket.room.RemoveParticipantsRequest
import socket.room.RoomPeersInfoResponse
import socket.room.StageType

class SocketServiceRoomSocketHandler(
    private val socketService: SocketService,
) : RoomSocketHandler {
    private val logger = CoreLogger

    // Forwards socket messages of interest to the collecting flow.
    private fun handleRoomEvent(type: Int, data: ByteArray?, producer: ProducerScope<RoomEvent>) {
        // Only JOIN_ROOM is handled and any other type is ignored; join data that fails to decode
        // is dropped, because parsePeerInfo logs and returns null.
        when (type) {
            SignalingProtocol.RoomRequestType.JOIN_ROOM.code -> {
                val peerInfo = data?.parsePeerInfo() ?: return
                // trySend is used because this function does not suspend and so cannot call send.
                producer.trySend(RoomEvent.JoinRoom(peerInfo = peerInfo))
            }
        }
    }

    /**
     * Add and remove must pass the same type code and the same listener instance, or the listener
     * stays registered after collection ends.
     */
    private fun addListener(listener: MessageListener) {
        socketService.addMessageListener(SignalingProtocol.RoomRequestType.JOIN_ROOM.code, listener)
    }

    private fun removeListener(listener: MessageListener) {
        socketService.removeMessageListener(SignalingProtocol.RoomRequestType.JOIN_ROOM.code, listener)
    }

    override suspend fun kickAll() {
        socketService.send(
            type = SignalingProtocol.RoomRequestType.KICK_ALL.code,
            data = null,
        )
    }

    /**
     * The request takes a list of ids, so the single peer is wrapped as a one-element list.
     */
    override suspend fun kickPeer(peerId: String) {
        socketService.send(
            type = SignalingProtocol.RoomRequestType.KICK.code,
            data = RemoveParticipantsRequest.ADAPTER.encode(RemoveParticipantsRequest(peer_ids = listOf(peerId))),
        )
    }

    /**
     * Returns null both when requestResponse yields null and when the reply cannot be decoded;
     * each case is logged separately.
     */
    override suspend fun getRoomStageState(): RoomStageState? {
        val response = socketService.requestResponse(
            SignalingProtocol.RoomRequestType.GET_ROOM_STAGE_STATE.code,
            data = null,
        ) ?: run {
            logger.error("RoomSocketHandler::getRoomStageState::socket response is null")
            return null
        }

        val stageStateResponse = try {
            GetRoomStageStateResponse.ADAPTER.decode(response)
        } catch (e: Exception) {
            logger.error("RoomSocketHandler::getRoomStageState::failed to decode GetRoomStageStateResponse")
            return null
        }

        return stageStateResponse.toRoomStageState()
    }

    // Registers a listener per collection and removes it when the collector goes away.
    override val roomEvents: Flow<RoomEvent>
        get() = callbackFlow {
            // The listener ignores the middle callback argument and forwards type and payload,
            // with this callbackFlow as the producer.
            val listener = MessageListener { type, _, data ->
                handleRoomEvent(type, data, this@callbackFlow)
            }
            // Because of flowOn(Dispatchers.Default), registration and the producer block run on
            // the Default dispatcher rather than the collector's.
            addListener(listener)
            // awaitClose suspends until the collector cancels or the channel closes, then
            // unregisters; callbackFlow fails if its block returns without it.
            awaitClose { removeListener(listener) }
        }.flowOn(Dispatchers.Default)

    /**
     * Decode errors are handled inside parsePeerInfo, so only the null-response case is checked
     * here.
     */
    override suspend fun getPeerInfo(peerId: String): RoomPeerInfo? {
        val response = socketService.requestResponse(
            type = SignalingProtocol.RoomRequestType.GET_PEER_INFO.code,
            data = GetPeerInfoRequest.ADAPTER.encode(GetPeerInfoRequest(peerId = peerId)),
        ) ?: run {
            logger.error("RoomSocketHandler::getPeerInfo::socket response is null")
            return null
        }

        return response.parsePeerInfo()
    }

    /**
     * On failure this returns an empty list, which callers cannot tell apart from a room with no
     * peers.
     */
    override suspend fun getRoomPeersInfo(): List<RoomPeerInfo> {
        val response = socketService.requestResponse(
            SignalingProtocol.RoomRequestType.GET_ROOM_PEERS_INFO.code,
            data = null,
        ) ?: run {
            logger.error("RoomSocketHandler::getRoomPeersInfo::socket response is null")
            return emptyList()
        }

        val peersInfoResponse = try {
            RoomPeersInfoResponse.ADAPTER.decode(response)
        } catch (e: Exception) {
            logger.error("RoomSocketHandler::getRoomPeersInfo::failed to decode RoomPeersInfoResponse")
            return emptyList()
        }

        // Each decoded peer is mapped in list order through toRoomPeerInfo.
        return peersInfoResponse
            .peers
            .map { it.toRoomPeerInfo() }
    }

    /**
     * Yields null at two points, each logged: the bytes do not decode as PeerInfoResponse, or the
     * decoded response has no peer. Both getPeerInfo and join events rely on it.
     */
    private fun ByteArray.parsePeerInfo(): RoomPeerInfo? {
        val response = try {
            PeerInfoResponse.ADAPTER.decode(this)
        } catch (e: Exception) {
            logger.error("RoomSocketHandler::parsePeerInfoResponse::failed to decode PeerInfoResponse")
            null
        } ?: return null

        return response.peer
            ?.toRoomPeerInfo()
            ?: run {
                logger.error("RoomSocketHandler::parsePeerInfoResponse::received peer is null")
                null
            }
    }
}

/**
 * presetName is read from flags, so a peer without flags gets null for both presetName and flags;
 * a null stageType gives a null stageStatus rather than OFF_STAGE.
 */
private fun Peer.toRoomPeerInfo(): RoomPeerInfo {
    return RoomPeerInfo(
        peerId = peerId,
        userId = userId,
        displayName = displayName,
        stageStatus = stageType?.toStageStatus(),
        customParticipantId = customParticipantId,
        presetId = presetId,
        presetName = flags?.presetName,
        displayPictureUrl = displayPictureUrl,
        waitlisted = waitlisted,
        flags = flags?.toPeerFlags(),
    )
}

private fun PeerFlags.toPeerFlags(): RoomPeerInfo.PeerFlags {
    return RoomPeerInfo.PeerFlags(
        recorderType = recorderType,
        hiddenParticipant = hiddenParticipant,
    )
}

/**
 * Converting the lists to sets drops duplicates: on_stage_peers [a, a, b] yields {a, b}.
 */
private fun GetRoomStageStateResponse.toRoomStageState(): RoomStageState {
    return RoomStageState(
        onStagePeerIds = on_stage_peers.toSet(),
        approvedStagePeerIds = approved_stage_peers.toSet(),
        requestStagePeerIds = requested_stage_peers.toSet(),
    )
}

/**
 * Any StageType other than the three listed maps to OFF_STAGE.
 */
private fun StageType.toStageStatus(): StageStatus {
    return when (this) {
        StageType.STAGE_TYPE_ON_STAGE -> StageStatus.ON_STAGE
        StageType.STAGE_TYPE_APPROVED_STAGE -> StageStatus.ACCEPTED_TO_JOIN_STAGE
        StageType.STAGE_TYPE_REQUESTED_STAGE -> StageStatus.REQUESTED_TO_JOIN_STAGE
        else -> StageStatus.OFF_STAGE
    }
}
