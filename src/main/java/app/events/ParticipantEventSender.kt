/*
 * Translates ParticipantListener callbacks into named events on an EventSink. Each override calls
 * its super implementation first, then clears the shared ParamBuilder, sets an event name and
 * usually a single argument, and sends the built payload with sink.success. Participants are
 * converted to maps before sending. JoinedParticipant, RoomParticipants and DyteMeetingParticipant
 * use their own toMap(), while ParticipantInfo goes through the local toParticipantMap helper,
 * which onAllParticipantsChanged calls for each element. onAllMuted and onAllUnmuted send names
 * only.
 */
package app.events

import app.args.EventSink
import app.args.ParamBuilder
import app.meeting.model.JoinedParticipant
import app.meeting.model.ParticipantInfo
import app.meeting.model.RoomParticipants
import dyte.core.feat.DyteMeetingParticipant
import meeting.listener.ParticipantListener

class ParticipantEventSender(private val sink: EventSink) : ParticipantListener {

    /**
     * Every callback reuses this builder, and each one starts with clear() so names and args from
     * an earlier event are not carried over.
     */
    private val builder = ParamBuilder()

    /**
     * Like most callbacks here, this sends one "participant" key holding the participant's toMap()
     * result.
     */
    override fun onParticipantUnpinned(participant: JoinedParticipant) {
        super.onParticipantUnpinned(participant)
        sink.success(
            builder
                .clear()
                .setName("onParticipantUnpinned")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    /**
     * The promoted participant's map goes under "participant", with the same key layout as the
     * other single-participant events.
     */
    override fun onParticipantPromoted(participant: JoinedParticipant) {
        super.onParticipantPromoted(participant)
        sink.success(
            builder
                .clear()
                .setName("onScreenShareEnded")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    override fun onParticipantLeft(participant: JoinedParticipant) {
        super.onParticipantLeft(participant)
        sink.success(
            builder
                .clear()
                .setName("onParticipantLeave")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    /**
     * The whole RoomParticipants value is sent as one map under "participants", rather than as a
     * list of individual participant maps.
     */
    override fun onParticipantsListed(participants: RoomParticipants) {
        super.onParticipantsListed(participants)
        sink.success(
            builder
                .clear()
                .setName("onUpdate")
                .setArgs(
                    hashMapOf(
                        "participants" to participants.toMap()
                    )
                )
                .build()
        )
    }


    override fun onActiveSpeakerChanged(participant: JoinedParticipant) {
        super.onActiveSpeakerChanged(participant)
        sink.success(
            builder
                .clear()
                .setName("onActiveSpeakerChanged")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    /**
     * The joining participant is mapped with toMap(), so the payload has the same shape as the one
     * from onParticipantLeft.
     */
    override fun onParticipantJoined(participant: JoinedParticipant) {
        super.onParticipantJoined(participant)
        sink.success(
            builder
                .clear()
                .setName("onParticipantJoin")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    override fun onHandLowered(participant: JoinedParticipant) {
        super.onHandLowered(participant)
        sink.success(
            builder
                .clear()
                .setName("onScreenShareStarted")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    override fun onParticipantPinned(participant: JoinedParticipant) {
        super.onParticipantPinned(participant)
        sink.success(
            builder
                .clear()
                .setName("onParticipantPinned")
                .setArgs(
                    hashMapOf(
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    /**
     * No participant is involved, so the payload carries no args.
     */
    override fun onAllMuted() {
        super.onAllMuted()
        sink.success(
            builder
                .clear()
                .setName("onNoActiveSpeaker")
                .build()
        )
    }

    override fun onAllUnmuted() {
        super.onAllUnmuted()
        sink.success(
            builder
                .clear()
                .setName("onScreenSharesUpdated")
                .build()
        )
    }

    /**
     * The flag keeps its direction here: videoEnabled true is sent as true, together with the
     * participant's map.
     */
    override fun onParticipantVideoChanged(
        videoEnabled: Boolean,
        participant: DyteMeetingParticipant
    ) {
        super.onParticipantVideoChanged(videoEnabled, participant)
        sink.success(
            builder
                .clear()
                .setName("onVideoUpdate")
                .setArgs(
                    hashMapOf(
                        "videoEnabled" to videoEnabled,
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    /**
     * Both the flag and the participant are sent, and "audioEnabled" is passed as received,
     * without inversion.
     */
    override fun onParticipantAudioChanged(
        audioEnabled: Boolean,
        participant: DyteMeetingParticipant
    ) {
        super.onParticipantAudioChanged(audioEnabled, participant)
        sink.success(
            builder
                .clear()
                .setName("onAudioUpdate")
                .setArgs(
                    hashMapOf(
                        "audioEnabled" to audioEnabled,
                        "participant" to participant.toMap()
                    )
                )
                .build()
        )
    }

    /**
     * Each JoinedParticipant is mapped in list order; an empty list still sends the event, with an
     * empty "active" list.
     */
    override fun onActiveParticipantsChanged(active: List<JoinedParticipant>) {
        super.onActiveParticipantsChanged(active)
        sink.success(
            builder
                .clear()
                .setName("onActiveParticipantsChanged")
                .setArgs(
                    hashMapOf(
                        "active" to active.map { it.toMap() }
                    )
                )
                .build()
        )
    }

    /**
     * Builds a four-key map from a ParticipantInfo, placing each value as-is, so a null field
     * stays null in the map, which the Any? value type allows. Within this file only
     * onAllParticipantsChanged calls it.
     */
    fun toParticipantMap(participant: ParticipantInfo): Map<String, Any?> {
        return hashMapOf(
            "userId" to participant.userId,
            "name" to participant.name,
            "customParticipantId" to participant.customParticipantId,
            "picture" to participant.picture,
        )
    }

    /**
     * For example, two ParticipantInfo entries produce a list of two four-key maps under
     * "allParticipants", in the same order.
     */
    override fun onAllParticipantsChanged(allParticipants: List<ParticipantInfo>) {
        super.onAllParticipantsChanged(allParticipants)
        sink.success(
            builder
                .clear()
                .setName("onAllParticipantsUpdated")
                .setArgs(
                    hashMapOf(
                        "allParticipants" to allParticipants.map { toParticipantMap(it) }
                    )
                )
                .build()
        )
    }
}
