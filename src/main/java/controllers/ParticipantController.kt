package controllers

import kotlinx.coroutines.launch
import meeting.MeetingParticipant
import app.meeting.model.JoinedParticipant
import dyte.socket.inbound.WebSocketPeerLeftModel

internal class ParticipantController {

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
        notifyParticipantListeners {
            it.onParticipantJoined(participant)
            it.onParticipantsUpdated()
        }
    }

    fun onPeerLeft(event: WebSocketPeerLeftModel) {
        // A leave for a peer not in the list is ignored, and listeners are not called.
        val participant = joinedParticipants.firstOrNull { it.id == event.peerId } ?: return
        joinedParticipants.remove(participant)
        notifyParticipantListeners {
            it.onParticipantLeft(participant)
            it.onParticipantsUpdated()
        }
    }

    fun onPeerPromoted(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        notifyParticipantListeners {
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
        notifyParticipantListeners {
            it.onParticipantUpdated(participant)
        }
    }

    fun pinParticipant(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        notifyParticipantListeners {
            it.onParticipantPinned(participant)
        }
    }

    fun unpinParticipant(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        notifyParticipantListeners {
            it.onParticipantUnpinned(participant)
        }
    }

    fun removeParticipant(peerId: String) {
        joinedParticipants.removeAll { it.id == peerId }
        // Listeners get the current grid ids, and are notified even when nothing was removed.
        notifyParticipantListeners {
            it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id))
        }
    }

    fun removeFromGrid(peerId: String) {
        gridParticipants.removeAll { it.id == peerId }
        notifyParticipantListeners {
            it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id))
        }
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        notifyParticipantListeners {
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
            notifyMuteListeners {
                it.onParticipantMuteChanged(participant)
            }
        }
    }

    fun setAudioMuted(participant: MeetingParticipant) {
        notifyMuteListeners {
            it.onAudioEnabledChanged(participant.isAudioEnabled)
        }
    }

    fun setMuteStateReset() {
        notifyMuteListeners {
            it.onMuteStateReset()
        }
    }

    fun setUnmuteRequested() {
        notifyMuteListeners {
            it.onUnmuteRequested()
        }
    }

    fun setStopVideoRequested() {
        notifyMuteListeners {
            it.onStopVideoRequested()
        }
    }

    fun setAllMuted() {
        notifyParticipantListeners {
            it.onAllMuted()
        }
    }
}
