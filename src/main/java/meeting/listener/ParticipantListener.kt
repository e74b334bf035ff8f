/*
 * Receives participant roster events: per-participant changes carry a JoinedParticipant,
 * whole-roster changes a RoomParticipants or a list, and every callback defaults to doing nothing,
 * so implementers override only what they use.
 */
package meeting.listener

import app.meeting.model.JoinedParticipant
import app.meeting.model.ParticipantInfo
import app.meeting.model.RoomParticipants
import dyte.core.feat.DyteMeetingParticipant as MeetingParticipant

interface ParticipantListener : MeetingEventListener {
    fun onParticipantJoined(participant: JoinedParticipant) {}
    fun onParticipantLeft(participant: JoinedParticipant) {}
    fun onParticipantsListed(participants: RoomParticipants) {}
    fun onParticipantUpdated(participant: JoinedParticipant) {}
    fun onParticipantPinned(participant: JoinedParticipant) {}
    fun onHandLowered(participant: JoinedParticipant) {}
    fun onParticipantUnpinned(participant: JoinedParticipant) {}
    fun onActiveSpeakerChanged(participant: JoinedParticipant) {}
    /**
     * This pair carries no participant, so it reports only the room-wide change.
     */
    fun onAllMuted() {}
    fun onAllUnmuted() {}
    /**
     * Unlike the other per-participant callbacks, this pair takes a MeetingParticipant plus a
     * Boolean flag rather than a JoinedParticipant.
     */
    fun onParticipantVideoChanged(enabled: Boolean, participant: MeetingParticipant) {}
    fun onParticipantPromoted(participant: JoinedParticipant) {}
    fun onParticipantAudioChanged(enabled: Boolean, participant: MeetingParticipant) {}
    fun onActiveParticipantsChanged(active: List<JoinedParticipant>) {}
    fun onAllParticipantsChanged(allParticipants: List<ParticipantInfo>) {}
}
