/*
 * Pairs a peer's previous stage status with the updated peer. It also declares priority-based
 * active participant updates and a grid refresh, and both flags default to false.
 */
package controllers

import app.meeting.model.JoinedParticipant

internal interface PeerStageController {
    data class UpdatePeerStageStatusResult(
        val oldStageStatus: StageStatus,
        val updatedPeer: JoinedParticipant,
    )

    fun updateActiveParticipantsWithPriorities(
        priorityParticipants: List<PeerWithPriority>,
        ignoreHasChanged: Boolean = false,
    )

    suspend fun refreshGridParticipantsHive(forceRefresh: Boolean = false)
}
