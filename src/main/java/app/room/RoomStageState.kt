/*
 * Snapshot of which peer ids are on stage, approved, or requesting.
 */
package app.room

data class RoomStageState(
    val onStagePeerIds: Set<String>,
    val approvedStagePeerIds: Set<String>,
    val requestStagePeerIds: Set<String>,
)
