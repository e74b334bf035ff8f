package app.events

import app.args.ParamBuilder
import app.args.ResultCallback
import dyte.core.feat.WaitlistedParticipant
import meeting.listener.ParticipantStateListener

/**
 * Forwards wait-list callbacks to sink as one event per callback. Each event carries the
 * participant's map under "participant".
 */
class WaitListListener(
    private var sink: ResultCallback
) :
    ParticipantStateListener {

    private val eventBuilder = ParamBuilder()

    override fun onWaitlistedParticipantJoined(participant: WaitlistedParticipant) {
        super.onWaitlistedParticipantJoined(participant)
        // clear() drops the args of the previous event, since this one builder is reused by all
        // four handlers.
        eventBuilder.clear()
            .setName("onWaitListParticipantClosed")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }

    override fun onWaitlistedParticipantLeft(participant: WaitlistedParticipant) {
        super.onWaitlistedParticipantLeft(participant)
        eventBuilder.clear()
            .setName("onWaitListParticipantRejected")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }

    override fun onWaitlistedParticipantUpdated(participant: WaitlistedParticipant) {
        super.onWaitlistedParticipantUpdated(participant)
        eventBuilder.clear()
            .setName("onWaitListParticipantAccepted")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }

    override fun onWaitlistedParticipantKickedOut(participant: WaitlistedParticipant) {
        super.onWaitlistedParticipantKickedOut(participant)
        eventBuilder.clear()
            .setName("onWaitListParticipantJoined")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }


}
