package controllers

import base.EventEmitter
import kotlinx.coroutines.launch
import meeting.MeetingParticipant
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

    private fun processNewPage(
        participantsToConsume: List<JoinedParticipant>,
        participantsToClose: List<JoinedParticipant>,
    ) {
        // Both loops run in order inside one coroutine, so every consume is issued before any
        // close, and the caller returns before either starts.
        scope.launch {
            for (participant in participantsToConsume) {
                peerMediaController.consumePeer(participant.id)
            }
            for (participant in participantsToClose) {
                peerMediaController.closePeer(participant.id)
            }
        }
    }

    private fun subscribeToChatRoomEvents() {
        chatSocket.addListener(object : ChatRoomEventListener {
            override fun onEvent(event: Int, payload: ByteArray) {
                // onEvent returns at once, and each event is handled later inside scope.
                scope.launch {
                    handleChatRoomEvent(event, payload)
                }
            }
        })
    }

    fun onPeerJoined(participant: JoinedParticipant) {
        // drop a stale entry for the same peer before adding it again
        joinedParticipants.removeAll { it.id == participant.id }
        joinedParticipants.add(participant)
        participantEmitter.emit {
            it.onParticipantJoined(participant)
            it.onParticipantsUpdated()
        }
    }

    fun onPeerLeft(event: WebSocketPeerLeftModel) {
        // A leave for a peer not in the list is ignored, and listeners are not called.
        val participant = joinedParticipants.firstOrNull { it.id == event.id } ?: return
        joinedParticipants.remove(participant)
        participantEmitter.emit {
            it.onParticipantLeft(participant)
            it.onParticipantsUpdated()
        }
    }

    fun onPeerPromoted(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        participantEmitter.emit {
            // Promotion reuses the join callback without changing the list.
            it.onParticipantJoined(participant)
            it.onParticipantsUpdated()
        }
    }

    fun updateParticipant(updated: JoinedParticipant) {
        val participant = updated
        val index = joinedParticipants.indexOfFirst { it.id == participant.id }
        // Updates for peers not already joined are dropped, never added.
        if (index < 0) return
        joinedParticipants[index] = participant
        participantEmitter.emit {
            it.onParticipantUpdated(participant)
        }
    }

    fun pinParticipant(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        participantEmitter.emit {
            it.onParticipantPinned(participant)
        }
    }

    fun unpinParticipant(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        participantEmitter.emit {
            it.onParticipantUnpinned(participant)
        }
    }

    fun removeParticipant(peerId: String) {
        joinedParticipants.removeAll { it.id == peerId }
        // Listeners get the current grid ids, and are notified even when nothing was removed.
        participantEmitter.emit {
            it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id))
        }
    }

    fun removeFromGrid(peerId: String) {
        gridParticipants.removeAll { it.id == peerId }
        participantEmitter.emit {
            it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id))
        }
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        participantEmitter.emit {
            it.onPageChanged(currentPage)
        }
    }

    // keeps only the peer ids that are present in the given map
    private fun removeUnknownPeers(peerIds: MutableList<String>, knownPeers: Map<String, Boolean>) {
        // Only key presence counts, so a false value still keeps the id; ["a","b"] with {"a":
        // false} leaves ["a"].
        peerIds.removeAll { !knownPeers.containsKey(it) }
    }

    fun screenSharingPeerIds(): List<String> =
        joinedParticipants.asSequence()
            .filter { it.screenShareTrack != null }
            .map { it.id }
            .toList()

    fun onPeerMuteChanged(peerId: String) {
        scope.launch {
            // The lookup runs when the coroutine does, so a peer that left before then gets no
            // mute callback.
            val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return@launch
            muteEmitter.emit {
                it.onParticipantMuteChanged(participant)
            }
        }
    }

    fun setAudioMuted(participant: MeetingParticipant) {
        muteEmitter.emit {
            it.onAudioEnabledChanged(participant.isAudioEnabled)
        }
    }

    fun setMuteStateReset() {
        muteEmitter.emit {
            it.onMuteStateReset()
        }
    }

    fun setUnmuteRequested() {
        muteEmitter.emit {
            it.onUnmuteRequested()
        }
    }

    fun setStopVideoRequested() {
        muteEmitter.emit {
            it.onStopVideoRequested()
        }
    }

    fun setAllMuted() {
        participantEmitter.emit {
            it.onAllMuted()
        }
    }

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
