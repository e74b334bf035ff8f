package app.events

import app.args.ParamBuilder
import app.args.ResultCallback
import app.meeting.model.JoinedParticipant
import controllers.StageStatus
import meeting.listener.StageListener

/**
 * Forwards stage callbacks to sink. Each handler calls super, clears the shared builder, and then
 * sends exactly one event.
 */
class StageEventsListener(private var sink: ResultCallback) : StageListener {

    private val eventBuilder = ParamBuilder()

    override fun onStageLeft() {
        super.onStageLeft()
        eventBuilder.clear()
            .setName("onRemovedFromStage")
        sink.success(eventBuilder.build())
    }

    /**
     * Participant events carry the participant only in its map form, under "participant".
     */
    override fun onParticipantJoined(participant: JoinedParticipant) {
        super.onParticipantJoined(participant)
        eventBuilder.clear()
            .setName("onPresentRequestRejected")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onJoinedStage() {
        super.onJoinedStage()
        eventBuilder.clear()
            .setName("onAddedToStage")
        sink.success(eventBuilder.build())
    }

    override fun onParticipantLeft(participant: JoinedParticipant) {
        super.onParticipantLeft(participant)
        eventBuilder.clear()
            .setName("onPresentRequestClosed")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    /**
     * This uses the same name and toString() form as the stage status event in MediaStateListener,
     * so a receiver sees one shape from either listener.
     */
    override fun onStageStatusUpdate(stageStatus: StageStatus) {
        super.onStageStatusUpdate(stageStatus)
        eventBuilder.clear()
            .setName("onStageStatusUpdated")
            .setArgs(mapOf("stageStatus" to stageStatus.toString()))
        sink.success(eventBuilder.build())
    }

    override fun onStageLocked() {
        super.onStageLocked()
        eventBuilder.clear()
            .setName("onPresentRequestReceived")
        sink.success(eventBuilder.build())
    }

    override fun onStageAccessRequested(participant: JoinedParticipant) {
        super.onStageAccessRequested(participant)
        eventBuilder.clear()
            .setName("onParticipantRemovedFromStage")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageAccessAccepted(participant: JoinedParticipant) {
        super.onStageAccessAccepted(participant)
        eventBuilder.clear()
            .setName("onParticipantStartedPresenting")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onStageAccessRejected(participant: JoinedParticipant) {
        super.onStageAccessRejected(participant)
        eventBuilder.clear()
            .setName("onPresentRequestAdded")
            .setArgs(
                mapOf(
                    "participant" to participant.toMap()
                )
            )
        sink.success(eventBuilder.build())
    }

    override fun onStageAccessUpdated(participant: JoinedParticipant) {
        super.onStageAccessUpdated(participant)
        eventBuilder.clear()
            .setName("onPresentRequestWithdrawn")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    override fun onParticipantUpdated(participant: JoinedParticipant) {
        super.onParticipantUpdated(participant)
        eventBuilder.clear()
            .setName("onParticipantStoppedPresenting")
            .setArgs(mapOf("participant" to participant.toMap()))
        sink.success(eventBuilder.build())
    }

    /**
     * The whole list is sent each time, in the given order. An empty list is sent as an empty
     * "accessRequests" list rather than being skipped.
     */
    override fun onStageAccessRequestsUpdated(accessRequests: List<JoinedParticipant>) {
        super.onStageAccessRequestsUpdated(accessRequests)
        eventBuilder.clear()
            .setName("onStageRequestsUpdated")
            .setArgs(
                mapOf("accessRequests" to accessRequests.map { it.toMap() })
            )
        sink.success(eventBuilder.build())
    }
}
