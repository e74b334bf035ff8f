/*
 * Sends stage-related callbacks to sink as named events. Each one is built with a shared
 * eventBuilder that is cleared, named and given args before build() goes to sink.success. Handlers
 * for a single participant send that participant's toMap() under "participant".
 * onAccessRequestsChanged sends a list of such maps, the status handler sends a string, and the
 * rest send no args. Every override calls super first and then emits one event, with names set per
 * handler that differ from the callback names.
 */
package app.events

import app.args.ParamBuilder
import app.args.ResultCallback
import app.meeting.model.JoinedParticipant
import controllers.StageStatus
import meeting.listener.StageListener

class StageEventsListener(private var sink: ResultCallback) : StageListener {

    /**
     * Reused across calls instead of being created per event.
     */
    private val eventBuilder = ParamBuilder()

    // The stage controllers fire onStageEntered when self goes off stage and onStageExited when
    // self goes on stage.
    override fun onStageEntered() {
        super.onStageEntered()
        eventBuilder.clear()
            .setName("onRemovedFromStage")
        sink.success(eventBuilder.build())
    }

    override fun onStageRequestRejected(participant: JoinedParticipant) {
        super.onStageRequestRejected(participant)
        eventBuilder.clear()
            .setName("onPresentRequestRejected")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageExited() {
        super.onStageExited()
        eventBuilder.clear()
            .setName("onAddedToStage")
        sink.success(eventBuilder.build())
    }

    override fun onRequestingParticipantLeft(participant: JoinedParticipant) {
        super.onRequestingParticipantLeft(participant)
        eventBuilder.clear()
            .setName("onPresentRequestClosed")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageStatusUpdated(stageStatus: StageStatus) {
        super.onStageStatusUpdated(stageStatus)
        // Same event name and string argument as MediaStateListener.onStageStatusChanged, so a
        // receiver sharing one sink cannot tell which listener sent it.
        eventBuilder.clear()
            .setName("onStageStatusUpdated")
            .setArgs(mapOf("stageStatus" to stageStatus.toString()))
        sink.success(eventBuilder.build())
    }

    override fun onStageLocked() {
        super.onStageLocked()
        // Sent with no args, so the receiver gets only the event name.
        eventBuilder.clear()
            .setName("onPresentRequestReceived")
        sink.success(eventBuilder.build())
    }

    override fun onParticipantRemovedFromStage(participant: JoinedParticipant) {
        super.onParticipantRemovedFromStage(participant)
        eventBuilder.clear()
            .setName("onParticipantRemovedFromStage")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageHandRaised(participant: JoinedParticipant) {
        super.onStageHandRaised(participant)
        // This handler and onStageMuteChanged both send one participant map; only the event name
        // differs.
        eventBuilder.clear()
            .setName("onParticipantStartedPresenting")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageParticipantAdded(participant: JoinedParticipant) {
        super.onStageParticipantAdded(participant)
        // The participant is converted by its own toMap(), and no stage status is attached.
        eventBuilder.clear()
            .setName("onPresentRequestAdded")
            .setArgs(
                mapOf(
                    "participant" to participant.toMap()
                )
            )
        sink.success(eventBuilder.build())
    }

    override fun onStageParticipantRemoved(participant: JoinedParticipant) {
        super.onStageParticipantRemoved(participant)
        eventBuilder.clear()
            .setName("onPresentRequestWithdrawn")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageMuteChanged(participant: JoinedParticipant) {
        super.onStageMuteChanged(participant)
        eventBuilder.clear()
            .setName("onParticipantStoppedPresenting")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onAccessRequestsChanged(accessRequests: List<JoinedParticipant>) {
        super.onAccessRequestsChanged(accessRequests)
        // Each participant becomes one map, kept in order, so three requests give a three-element
        // list. An empty list is sent as an empty list rather than skipped.
        eventBuilder.clear()
            .setName("onStageRequestsUpdated")
            .setArgs(
                mapOf("accessRequests" to accessRequests.map { it.toMap() })
            )
        sink.success(eventBuilder.build())
    }
}
