/*
 * Forwards four waitlisted-participant callbacks to sink as events named per handler, each
 * carrying participant.toMap() under "participant". One eventBuilder is shared: every handler
 * calls super, clears it, sets the name and args, then passes build() to sink.success.
 */
package app.events

import app.args.ParamBuilder
import app.args.ResultCallback
import dyte.core.feat.WaitlistedParticipant
import meeting.listener.ParticipantStateListener

class WaitListListener(
    private var sink: ResultCallback
) :
    ParticipantStateListener {

    /**
     * One instance serves all four handlers.
     */
    private val eventBuilder = ParamBuilder()

    override fun onGuestJoined(participant: WaitlistedParticipant) {
        super.onGuestJoined(participant)
        eventBuilder.clear()
            .setName("onWaitListParticipantClosed")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }

    override fun onGuestLeft(participant: WaitlistedParticipant) {
        super.onGuestLeft(participant)
        eventBuilder.clear()
            .setName("onWaitListParticipantRejected")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }

    override fun onGuestUpdated(participant: WaitlistedParticipant) {
        super.onGuestUpdated(participant)
        eventBuilder.clear()
            .setName("onWaitListParticipantAccepted")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }

    override fun onGuestRemoved(participant: WaitlistedParticipant) {
        super.onGuestRemoved(participant)
        // Sent names do not follow the callback names; for example, onGuestRemoved sends
        // "onWaitListParticipantJoined". Receivers therefore have to rely on the strings set here.
        eventBuilder.clear()
            .setName("onWaitListParticipantJoined")
            .setArgs(
                mapOf("participant" to participant.toMap())
            )
        sink.success(eventBuilder.build())
    }


}
