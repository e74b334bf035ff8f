package controllers

import base.EventEmitter
import meeting.listener.MuteListener
import meeting.listener.ParticipantListener
import meeting.MeetingInitData
import app.meeting.model.JoinedParticipant
import dyte.socket.inbound.PeerMuteModel
import dyte.socket.inbound.WebSocketConsumerResumedModel
import dyte.socket.inbound.WebSocketPeerLeftModel

/**
 * Keeps a local list of joined participants keyed by id and forwards participant and mute events
 * to the two emitters.
 */
internal class ParticipantController(
    private val participantEmitter: EventEmitter<ParticipantListener>,
    private val muteEmitter: EventEmitter<MuteListener>,
    // participants currently placed in the grid, in display order
    internal val gridParticipants: ParticipantGrid,
) {

    /**
     * Holds at most one entry per id when filled only through updateSingleParticipant.
     */
    private val joinedParticipants = mutableListOf<JoinedParticipant>()

    fun forwardSpotlightUpdate() {
        participantEmitter.emit { it.onSpotlightedParticipantChange(gridParticipants.mapBy(JoinedParticipant::id)) }
    }

    internal fun updateSingleParticipant(item: JoinedParticipant) {
        // Dropping any entry with this id first leaves one entry per id, and a rejoin moves it to
        // the end.
        joinedParticipants.removeAll { it.id == item.id }
        joinedParticipants.add(item)
        participantEmitter.emit { it.onParticipantJoined(item) }
    }

    internal fun addAndRefreshAll(item: JoinedParticipant) {
        // Removes the entry and still emits the left event even when the id was not stored.
        joinedParticipants.removeAll { it.id == item.id }
        participantEmitter.emit { it.onParticipantLeft(item) }
    }

    fun deleteItemAtIndex(item: JoinedParticipant) {
        participantEmitter.emit { it.onParticipantLeft(item) }
    }

    fun updateParticipant(participant: JoinedParticipant) {
        participantEmitter.emit { it.onParticipantUpdated(participant) }
    }

    internal fun updateActiveSpeaker(speaker: JoinedParticipant) {
        var active = speaker
        // Uses the stored entry with this id when one exists, otherwise the passed speaker.
        joinedParticipants.lastOrNull { it.id == speaker.id }?.let { active = it }
        participantEmitter.emit {
            it.onActiveSpeakerChanged(active)
            it.onParticipantsUpdated()
        }
    }

    /**
     * Emits the same callback as muteLocalParticipant.
     */
    internal fun muteAllOthers() {
        muteEmitter.emit { it.onMuteRequested() }
    }

    fun muteLocalParticipant() {
        muteEmitter.emit { it.onMuteRequested() }
    }

    fun unmuteAllOthers() {
        muteEmitter.emit { it.onAllUnmuted() }
    }

    fun initialize(data: MeetingInitData) {
        muteEmitter.emit { it.onMeetingJoined(data.meetingId) }
    }

    /**
     * Does nothing when no entry has this id.
     */
    fun removeItemAtIndex(id: String) {
        joinedParticipants.removeAll { it.id == id }
    }

    internal fun deleteItemAtIndex(id: String) {
        joinedParticipants.removeAll { it.id == id }
    }

    internal fun mapAndDeleteItemAtIndex(id: String) {
        joinedParticipants.removeAll { it.id == id }
    }

    internal fun onPeerLeft(model: WebSocketPeerLeftModel) {
        joinedParticipants.removeAll { it.id == model.id }
    }

    internal fun removeLeftPeer(model: WebSocketPeerLeftModel) {
        joinedParticipants.removeAll { it.id == model.id }
    }

    fun onConsumerResumed(model: WebSocketConsumerResumedModel) {
        joinedParticipants.removeAll { it.id == model.id }
    }

    internal fun handleRemotePeerMuteInternal(model: PeerMuteModel) {
        joinedParticipants.removeAll { it.id == model.id }
    }
}
