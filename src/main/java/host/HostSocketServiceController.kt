/*
 * Carries out host moderation for a meeting: muting audio or video for everyone or for one peer,
 * pinning or unpinning a peer for all, and kicking one or all participants. Mute and pin calls
 * encode a request with the message's ADAPTER and send it over socketService. Mute calls wait for
 * a reply and count only a decoded status of "success" as success; pin only sends. Kicks go to
 * mediaRoomController first and reach roomSocketHandler only if that succeeds. Each public method
 * turns the Boolean or exception into Success(Unit) or Failure with a PeerControlError code.
 */
package host

import app.models.HostPermissions
import app.room.RoomSocketHandler
import app.util2.DyteError
import app.util2.PeerControlError
import app.util2.Result
import app.util2.Result.Failure
import app.util2.Result.Success
import app.hive.socket.HiveRequestHandler
import dyte.observability.DyteLogger
import id.SignalingProtocol.MediaRequestType
import id.SocketService
import media.edge.GlobalPeerPinningRequest
import media.edge.HostMediaControlForAllPeerRequest
import media.edge.HostMediaControlForAllPeerResponse
import media.edge.HostMediaControlForPeerRequest
import media.edge.HostMediaControlForPeerResponse
import webrtc.TrackKind

/**
 * Implements HostController by routing mute and pin actions through socketService and kick actions
 * through mediaRoomController then roomSocketHandler; only kickAll checks selfHostPermissions.
 */
class HostSocketServiceController(
    private val selfHostPermissions: HostPermissions,
    private val socketService: SocketService,
    private val mediaRoomController: HiveRequestHandler,
    private val roomSocketHandler: RoomSocketHandler,
) : HostController {

    private val logger = DyteLogger

    /**
     * Returns true only when a reply arrives and decodes with status "success"; a null reply, any
     * other status, or any exception (logged) yields false, so callers never see the exception.
     */
    private suspend fun hostControlForAll(kind: TrackKind): Boolean {
        DyteLogger.debug("DyteHost::hostControlForAll::kind::${kind.name}")
        return try {
            val isAudio = kind == TrackKind.Audio
            val isVideo = kind == TrackKind.Video
            // Exactly one flag is true per call: Audio sets only audio, Video sets only video.
            // screen_share is always false here.
            val encoded = HostMediaControlForAllPeerRequest.ADAPTER.encode(
                HostMediaControlForAllPeerRequest(
                    audio = isAudio,
                    video = isVideo,
                    screen_share = false,
                ),
            )
            // requestResponse may return null, which the next step treats as failure rather than
            // an error.
            val res = socketService.requestResponse(
                type = MediaRequestType.HOST_CONTROL_ALL_PEERS.code,
                data = encoded,
            )
            // Example: a reply decoding to status "success" gives true; status "error" or a null
            // res gives false through the elvis operator.
            res?.let { HostMediaControlForAllPeerResponse.ADAPTER.decode(it).status == "success" } ?: false
        } catch (e: Exception) {
            DyteLogger.errorException("HostSocketService::host_control_for_all_failed::", e)
            false
        }
    }

    /**
     * Same request, reply and failure handling as hostControlForAll, but the request targets the
     * single participant peerId, and it uses HOST_CONTROL_PEER and the per-peer response type.
     */
    private suspend fun hostControlForPeer(peerId: String, kind: TrackKind): Boolean {
        DyteLogger.debug("DyteHost::hostControlForPeer::kind::${kind.name}::$peerId")
        return try {
            val isAudio = kind == TrackKind.Audio
            val isVideo = kind == TrackKind.Video
            val request = HostMediaControlForPeerRequest.ADAPTER.encode(
                HostMediaControlForPeerRequest(
                    participant_id = peerId,
                    audio = isAudio,
                    video = isVideo,
                    scree_share = false,
                ),
            )
            val res = socketService.requestResponse(
                type = MediaRequestType.HOST_CONTROL_PEER.code,
                data = request,
            )
            res?.let {
                HostMediaControlForPeerResponse.ADAPTER.decode(it).status == "success"
            } ?: false
        } catch (e: Exception) {
            DyteLogger.errorException("HostSocketService::host_control_for_peer_failed::", e)
            false
        }
    }

    // An empty peer id is sent to clear the pin.
    private suspend fun pinPeerInternal(peerId: String = ""): Boolean {
        return try {
            val request = GlobalPeerPinningRequest.ADAPTER.encode(
                GlobalPeerPinningRequest(participant_id = peerId),
            )
            // No reply is awaited, so the true below only means send did not throw, not that the
            // server applied the pin.
            socketService.send(MediaRequestType.GLOBAL_PIN_PEER.code, data = request)
            true
        } catch (e: Exception) {
            DyteLogger.errorException("HostSocketService::pin_peer_failed::", e)
            false
        }
    }

    /**
     * Checks canKickParticipant before contacting any service; without it, the method returns
     * Failure at once and sends nothing.
     */
    override suspend fun kickAll(): Result<Unit, DyteError> {
        logger.debug("DyteParticipants::kickAll")
        if (selfHostPermissions.canKickParticipant) {
            return try {
                // An exception from either kickAll call is caught below and its message is copied
                // into the Failure description.
                val result = mediaRoomController.kickAll()
                // roomSocketHandler.kickAll runs only when the media room kick succeeds; otherwise
                // Failure is returned and nothing is sent.
                if (result) {
                    roomSocketHandler.kickAll()
                    Success(Unit)
                } else {
                    logger.info("HostController::kickAll::failed to kick all from media room")
                    Failure(
                        DyteError(
                            code = PeerControlError.Kick_All,
                            description = "failed to kick all participants",
                        ),
                    )
                }
            } catch (e: Exception) {
                logger.errorException("DyteParticipants::kickAll::failed", e)
                Failure(
                    DyteError(
                        code = PeerControlError.Kick_All,
                        description = "DyteParticipants::kick_all_failed:${e.message}",
                    ),
                )
            }
        } else {
            logger.info("HostController::kickAll::self not permitted")
            return Failure(
                DyteError(
                    code = PeerControlError.Kick_All,
                    description = "Unauthorized: User does not have permission to kick peers.",
                ),
            )
        }
    }

    /**
     * peerName is passed unchanged to both mediaRoomController and roomSocketHandler; this method
     * does not consult selfHostPermissions.
     */
    override suspend fun kickPeer(peerName: String): Result<Unit, DyteError> {
        logger.debug("DyteParticipant::kickPeer::$peerName")
        return try {
            val result = mediaRoomController.kickPeer(peerName)
            // The kick is sent only when the media room kicked this peer; otherwise Failure is
            // returned without sending.
            if (result) {
                roomSocketHandler.kickPeer(peerName)
                Success(Unit)
            } else {
                logger.info("HostController::kickPeer::failed to kick peer $peerName from media room")
                return Failure(
                    DyteError(
                        code = PeerControlError.Kick_Peer,
                        description = "failed to kick peer $peerName",
                    ),
                )
            }
        } catch (e: Exception) {
            // Exceptions from either kick call land here, so an exception from
            // roomSocketHandler.kickPeer after the media room kick succeeded still returns
            // Failure.
            logger.errorException("DyteParticipant::kickPeer::failed", e)
            Failure(
                DyteError(
                    code = PeerControlError.Kick_Peer,
                    description = "DyteParticipant::kick_peer_failed::${e.message}",
                ),
            )
        }
    }

    override suspend fun muteAllAudio(locked: Boolean?): Result<Unit, DyteError> {
        DyteLogger.debug("DyteHost::muteAllAudio::")
        // Sends a request with audio=true and video=false to all peers; on any false result the
        // Failure carries only the Mute_All_Audio code, with no description.
        return if (hostControlForAll(TrackKind.Audio)) {
            Success(Unit)
        } else {
            Failure(
                DyteError(PeerControlError.Mute_All_Audio),
            )
        }
    }

    override suspend fun muteAllVideo(): Result<Unit, DyteError> {
        DyteLogger.debug("DyteHost::muteAllVideo::")
        // Sends a request with video=true and audio=false; any failure path in hostControlForAll
        // gives Mute_All_Video.
        return if (hostControlForAll(TrackKind.Video)) {
            Success(Unit)
        } else {
            Failure(
                DyteError(PeerControlError.Mute_All_Video),
            )
        }
    }

    override suspend fun muteVideo(peerId: String): Result<Unit, DyteError> {
        DyteLogger.debug("DyteHost::muteVideo::$peerId")
        // Asks the server to mute only peerId's video; a null reply, non-success status or
        // exception all become Mute_Video.
        return if (hostControlForPeer(peerId, TrackKind.Video)) {
            Success(Unit)
        } else {
            Failure(
                DyteError(PeerControlError.Mute_Video),
            )
        }
    }

    override suspend fun pinPeer(peerId: String): Result<Unit, DyteError> {
        DyteLogger.debug("DyteHost::pinPeer::$peerId")
        // Because failure here only reflects an exception from send, Success does not confirm the
        // pin took effect; an empty peerId sends the same request as unpinPeer.
        return if (pinPeerInternal(peerId)) {
            Success(Unit)
        } else {
            Failure(
                DyteError(PeerControlError.Pin_Peer),
            )
        }
    }

    override suspend fun muteAudio(peerId: String): Result<Unit, DyteError> {
        DyteLogger.debug("DyteHost::muteAudio::$peerId")
        // Same flow as muteVideo with TrackKind.Audio, giving audio=true and video=false for that
        // one peer.
        return if (hostControlForPeer(peerId, TrackKind.Audio)) {
            Success(Unit)
        } else {
            Failure(
                DyteError(PeerControlError.Mute_Audio),
            )
        }
    }

    override suspend fun unpinPeer(): Result<Unit, DyteError> {
        DyteLogger.debug("DyteHost::unpinPeer::")
        // Relies on pinPeerInternal's empty default id to clear the pin; failure maps to
        // Unpin_Peer instead of Pin_Peer.
        return if (pinPeerInternal()) {
            Success(Unit)
        } else {
            Failure(
                DyteError(PeerControlError.Unpin_Peer),
            )
        }
    }
}
