package meeting.listener

import app.meeting.model.JoinedParticipant
import controllers.StageStatus

/**
 * Every callback defaults to a no-op, so an implementer overrides only the stage events it needs.
 * Each participant event carries a JoinedParticipant, while onAccessRequestsChanged passes the
 * whole new list of requests rather than a single change. onStageStatusUpdated carries a
 * StageStatus, the same type MeetingListener reports through onStageStatusChanged.
 */
interface StageListener : MeetingEventListener {
    /***
     * Fired when the stage is entered
     */
    fun onStageEntered() {}

    /***
     * Called when a participant is added to the stage.
     * @param participant The new participant on stage
     */
    fun onStageParticipantAdded(participant: JoinedParticipant) {}

    /***
     * Called when user leaves
     */
    fun onStageExited() {}

    /***
     * Called when a participant is removed from the stage.
     * @param participant The participant removed from the stage
     */
    fun onStageParticipantRemoved(participant: JoinedParticipant) {}

    /***
     * The stage status has been updated
     * @param stageStatus The new [StageStatus] of the room
     */
    fun onStageStatusUpdated(stageStatus: StageStatus) {}

    /***
     * Fired when the stage is locked
     */
    fun onStageLocked() {}

    /***
     * Fired when a participant's request to join the stage is rejected
     * @param participant The [JoinedParticipant] of the room
     */
    fun onStageRequestRejected(participant: JoinedParticipant) {}

    /***
     * Fired when a participant raises the hand on the stage
     * @param participant The [JoinedParticipant] of the room
     */
    fun onStageHandRaised(participant: JoinedParticipant) {}

    /***
     * Fired when a participant who requested the stage leaves
     * @param participant The [JoinedParticipant] of the room
     */
    fun onRequestingParticipantLeft(participant: JoinedParticipant) {}

    /***
     * Fired when a participant is removed from the stage
     */
    fun onParticipantRemovedFromStage(participant: JoinedParticipant) {}

    /***
     * Fired when the mute state of a participant on the stage changes
     * @param participant The [JoinedParticipant] of the room
     */
    fun onStageMuteChanged(participant: JoinedParticipant) {}

    /***
     * Fired when access requests are changed
     * @param accessRequests The new access requests of the room
     */
    fun onAccessRequestsChanged(accessRequests: List<JoinedParticipant>) {}
}
