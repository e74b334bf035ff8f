/*
 * Describes a room-node peer as decoded from the socket and turns it into a JoinedParticipant.
 * Every field has a default, and peerId defaults to id, so a payload carrying only id still yields
 * the same peer id.
 */
package dyte.socket.inbound

import app.meeting.model.JoinedParticipant
import app.meeting.model.SelfParticipant
import controllers.ParticipantController
import controllers.StageStatus
import dyte.core.feat.ParticipantFlags
import host.HostController
import kotlinx.serialization.Serializable
import socket.events.EventPayload
import socket.inbound.StageRequestType

/**
 * A room-node peer (peer-joined payload and the peers of join-room / room-state): id is the peer
 * id it is addressed by.
 */
@Serializable
data class MeetingPeerUser(
    val id: String = "",
    val peerId: String = id,
    val userId: String = "",
    val name: String = "",
    val picture: String? = null,
    val presetName: String = "",
    val customParticipantId: String? = null,
    val audioMuted: Boolean = true,
    val status: PeerStatus = PeerStatus.JOINED,
    val stageType: StageRequestType? = null,
) : EventPayload() {
    companion object {
        /**
         * Passes the inverse of audioMuted. A PRESENT status sets the recorder flag, while both
         * hidden flags are always false. Permissions come from the local participant. The stage
         * status is applied after construction from stageType, including a null one.
         */
        internal fun toJoinedParticipant(
            peer: MeetingPeerUser,
            self: SelfParticipant,
            participantController: ParticipantController,
            hostController: HostController,
        ): JoinedParticipant = JoinedParticipant(
            peer.id,
            peer.userId,
            peer.name,
            peer.picture,
            !peer.audioMuted,
            peer.customParticipantId,
            ParticipantFlags(recorder = peer.status.isPresent(), hiddenParticipant = false, webinarHiddenParticipant = false),
            peer.presetName,
            participantController,
            hostController,
            self.permissions,
        ).apply { setStageStatus(StageStatus.fromStageType(peer.stageType)) }
    }
}
