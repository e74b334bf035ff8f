/*
 * Holds one room peer's details as filled from decoded socket peer messages, with nullable fields
 * where the source may lack a value, plus optional recorder and hidden flags.
 */
package app.room

import controllers.StageStatus

data class RoomPeerInfo(
    val peerId: String,
    val userId: String,
    val displayName: String,
    val stageStatus: StageStatus?,
    val customParticipantId: String?,
    val presetId: String?,
    val presetName: String?,
    val displayPictureUrl: String?,
    val waitlisted: Boolean,
    val flags: PeerFlags?,
) {
    data class PeerFlags(
        val recorderType: String,
        val hiddenParticipant: Boolean,
    )
}
