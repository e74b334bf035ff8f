/*
 * Keeps the list of joined remote participants and the subset shown in the paged grid, and turns
 * peer events into callbacks on two emitters: one for participant changes, one for mute and media
 * state. Socket and join handlers update joinedParticipants and then emit. Paging and priority
 * updates rebuild gridParticipants from that list and compare the old and new grid by id. The
 * difference goes to a coroutine that consumes media for peers that came onto the grid and cleans
 * up those that left. Per-participant mute listeners are kept apart from the emitters and are
 * called directly when audio or video changes.
 */
package controllers

import app.meeting.model.JoinedParticipant
import app.room2.RoomSession
import base.EventEmitter
import dyte.core.feat.DyteMeetingParticipant as MeetingParticipant
import dyte.socket.inbound.MeetingPeerUser
import dyte.socket.inbound.PeerMuteModel
import events.PeerVideoDisabledModel
import events.PeerVideoEnabledModel
import io.evbenor.webrtc.VideoStreamTrack
import io.evbenor.core.VideoView
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonNull
import meeting.listener.MuteListener
import meeting.listener.ParticipantListener
import dyte.socket.inbound.WebSocketConsumerResumedModel
import dyte.socket.inbound.WebSocketPeerLeftModel

/**
 * Implements PeerStageController, so the priority-based grid update and the hive refresh further
 * down can be driven through that interface as well as directly.
 */
internal class ParticipantController(
    private val participantEmitter: EventEmitter<ParticipantListener>,
    private val muteEmitter: EventEmitter<MuteListener>,
    // participants currently placed in the grid, in display order
    internal val gridParticipants: ParticipantGrid,
    private val controllerContainer: ControllerContainer,
) : PeerStageController {

    /**
     * The join paths (onPeerJoined, updateSingleParticipant) remove any entry with the same id
     * before appending, so those paths keep one entry per id. A re-join moves the peer to the end,
     * and this order is what gridParticipants.pageOf receives.
     */
    internal val joinedParticipants = mutableListOf<JoinedParticipant>()

    /**
     * Read from the container on every use, so launches always go to the container's current
     * scope.
     */
    private val scope get() = controllerContainer.scope

    // Only the hive engine consumes per peer; room-node consumers arrive as server pushes.
    private val peerMediaController get() = (controllerContainer.roomJoiner as? HiveController)?.let { controllerContainer.mediaUtils as? RoomSession }

    // Mute listeners added for one participant, by participant id.
    private val participantMuteListeners = ConcurrentHashMap<String, MutableSet<MuteListener>>()

    /**
     * Stored exactly as passed to setCurrentPage or setPage; nothing here clamps it to the page
     * count.
     */
    var currentPage = 0
        private set

    /**
     * Holds the object found when the peer was pinned; if updateParticipant later swaps in a new
     * object for the same id, this reference is not refreshed.
     */
    var pinnedParticipant: JoinedParticipant? = null
        private set

    /**
     * Set even when the id is not in the joined list, and carried over to the new id by
     * onPeerIdChanged.
     */
    var activeSpeakerId: String? = null
        private set

    val gridState: GridInfo
        get() {
            // Example: with 3 pages and currentPage 1, both flags are true; at page 2 the third
            // argument is false and the fourth true. If pageCount returns 0, both are false at
            // page 0.
            val pageCount = gridParticipants.pageCount(joinedParticipants.size)
            return GridInfo(pageCount, currentPage, currentPage < pageCount - 1, currentPage > 0)
        }

    /**
     * The joined participants that share their screen.
     */
    val participantStates: List<JoinedParticipant>
        get() = joinedParticipants.filter { it.screenShareTrack != null }

    fun emitEvent(event: (ParticipantListener) -> Unit) = participantEmitter.emitEvent(event)

    /**
     * Both loops run in one launched coroutine, consuming all new peers before closing the removed
     * ones, and the caller does not wait. peerMediaController is null unless roomJoiner is a
     * HiveController and mediaUtils a RoomSession; in that case both loops do nothing.
     */
    private fun processNewPage(
        participantsToConsume: List<JoinedParticipant>,
        participantsToClose: List<JoinedParticipant>,
    ) {
        scope.launch {
            for (participant in participantsToConsume) {
                peerMediaController?.consumePeer(participant.id)
            }
            for (participant in participantsToClose) {
                peerMediaController?.cleanupConsumers(participant.id)
            }
        }
    }

    /**
     * Emits the joined event and then the full room list, so listeners see the newcomer both on
     * its own and inside the list.
     */
    fun onPeerJoined(participant: JoinedParticipant) {
        // drop a stale entry for the same peer before adding it again
        joinedParticipants.removeAll { it.id == participant.id }
        joinedParticipants.add(participant)
        participantEmitter.emitEvent {
            it.onParticipantJoined(participant)
            it.onParticipantsListed(controllerContainer.roomParticipants)
        }
    }

    fun onPeerLeft(event: WebSocketPeerLeftModel) {
        // An unknown id returns without emitting anything.
        val participant = joinedParticipants.firstOrNull { it.id == event.id } ?: return
        joinedParticipants.remove(participant)
        participantEmitter.emitEvent {
            it.onParticipantLeft(participant)
            it.onParticipantsListed(controllerContainer.roomParticipants)
        }
    }

    /**
     * Re-emits the joined event for a peer that is already in the list; the list itself is not
     * changed.
     */
    fun onPeerPromoted(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        participantEmitter.emitEvent {
            it.onParticipantJoined(participant)
            it.onParticipantsListed(controllerContainer.roomParticipants)
        }
    }

    /**
     * Replaces the entry in place, so its page position is kept. An update for an id that is not
     * joined is dropped silently.
     */
    fun updateParticipant(updated: JoinedParticipant) {
        val participant = updated
        val index = joinedParticipants.indexOfFirst { it.id == participant.id }
        if (index < 0) return
        joinedParticipants[index] = participant
        participantEmitter.emitEvent {
            it.onParticipantUpdated(participant)
        }
    }

    fun pinParticipant(peerId: String) {
        // Lookup is by id in the joined list, so a peer that has already left gets no pin or unpin
        // event.
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        participantEmitter.emitEvent {
            it.onParticipantPinned(participant)
        }
    }

    fun unpinParticipant(peerId: String) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        participantEmitter.emitEvent {
            it.onParticipantUnpinned(participant)
        }
    }

    fun removeParticipant(peerId: String) {
        // Only the joined list changes here; the grid keeps its current entries, and its id map is
        // sent again as it stands.
        joinedParticipants.removeAll { it.id == peerId }
        participantEmitter.emitEvent {
            it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id))
        }
    }

    fun removeFromGrid(peerId: String) {
        gridParticipants.removeAll { it.id == peerId }
        participantEmitter.emitEvent {
            it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id))
        }
    }

    fun setCurrentPage(page: Int) {
        // No page refresh happens here; setPage calls loadPeers afterwards to actually move the
        // grid.
        currentPage = page
        participantEmitter.emitEvent {
            it.onParticipantsListed(controllerContainer.roomParticipants)
        }
    }

    // keeps only the peer ids that are present in the given map
    private fun removeUnknownPeers(peerIds: MutableList<String>, knownPeers: Map<String, Boolean>) {
        peerIds.removeAll { !knownPeers.containsKey(it) }
    }

    fun screenSharingPeerIds(): List<String> =
        joinedParticipants.asSequence()
            .filter { it.screenShareTrack != null }
            .map { it.id }
            .toList()

    fun onPeerMuteChanged(peerId: String) {
        scope.launch {
            // The lookup happens inside the coroutine, so a peer that leaves before it runs gets
            // no event.
            val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return@launch
            muteEmitter.emitEvent {
                it.onParticipantMuteChanged(participant)
            }
        }
    }

    fun setAudioMuted(participant: MeetingParticipant) {
        muteEmitter.emitEvent {
            it.onAudioMuted(!participant.isAudioEnabled)
        }
    }

    fun setMuteStateReset() {
        muteEmitter.emitEvent {
            it.onMuteStateReset()
        }
    }

    fun setUnmuteRequested() {
        muteEmitter.emitEvent {
            it.onUnmuteRequested()
        }
    }

    fun setStopVideoRequested() {
        muteEmitter.emitEvent {
            it.onStopVideoRequested()
        }
    }

    fun setAllMuted() {
        participantEmitter.emitEvent {
            it.onAllMuted()
        }
    }

    fun forwardSpotlightUpdate() {
        participantEmitter.emitEvent { it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id)) }
    }

    internal fun updateSingleParticipant(item: JoinedParticipant) {
        joinedParticipants.removeAll { it.id == item.id }
        joinedParticipants.add(item)
        participantEmitter.emitEvent { it.onParticipantJoined(item) }
    }

    internal fun addAndRefreshAll(item: JoinedParticipant) {
        joinedParticipants.removeAll { it.id == item.id }
        participantEmitter.emitEvent { it.onParticipantLeft(item) }
    }

    fun deleteItemAtIndex(item: JoinedParticipant) {
        participantEmitter.emitEvent { it.onParticipantLeft(item) }
    }

    internal fun updateActiveSpeaker(speaker: JoinedParticipant) {
        var active = speaker
        // Prefers the last joined entry with the speaker's id over the passed object; if there is
        // none, the passed object is emitted as is.
        joinedParticipants.lastOrNull { it.id == speaker.id }?.let { active = it }
        participantEmitter.emitEvent {
            it.onActiveSpeakerChanged(active)
            it.onParticipantsListed(controllerContainer.roomParticipants)
        }
    }

    internal fun muteAllOthers() {
        muteEmitter.emitEvent { it.onMuteRequested() }
    }

    fun muteLocalParticipant() {
        muteEmitter.emitEvent { it.onMuteRequested() }
    }

    fun unmuteAllOthers() {
        participantEmitter.emitEvent { it.onAllUnmuted() }
    }

    fun initialize(data: MeetingInitData) {
        muteEmitter.emitEvent { it.onMeetingJoined(data.meetingId) }
    }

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
        // Always treated as a mute: audio is marked disabled whatever the model carries beyond its
        // id.
        onPeerAudioChanged(model.id, false)
    }

    fun onPinPeer(peerId: String?) {
        // The unpin for the previous peer is emitted before the pin for the new one. Passing null
        // or an unknown id clears the pin and emits only the unpin. Re-pinning the same id emits
        // both events for that peer.
        val previous = pinnedParticipant
        pinnedParticipant = peerId?.let { id -> joinedParticipants.firstOrNull { it.id == id } }
        previous?.let { unpinParticipant(it.id) }
        pinnedParticipant?.let { pinParticipant(it.id) }
    }

    fun findPinnedParticipant(): JoinedParticipant? = pinnedParticipant

    fun onActiveSpeaker(peerId: String) {
        activeSpeakerId = peerId
        joinedParticipants.firstOrNull { it.id == peerId }?.let { updateActiveSpeaker(it) }
    }

    /**
     * Replaces the joined list with the peers of a room-node join and shows the first page.
     */
    internal suspend fun onRoomJoined(peers: List<MeetingPeerUser>) {
        // Self is excluded by id, so the local peer never enters the joined list or the grid from
        // a room join.
        val self = controllerContainer.selfController.selfParticipant
        // The list is rebuilt from scratch; peers that are no longer in the room-node list
        // disappear. The grid is not cleared, so loadPeers still sees them as old and closes their
        // consumers.
        joinedParticipants.clear()
        peers.filter { it.id != self.id }.forEach {
            joinedParticipants.add(MeetingPeerUser.toJoinedParticipant(it, self, this, controllerContainer.hostController))
        }
        loadPeers()
    }

    suspend fun setPage(page: Int) {
        setCurrentPage(page)
        loadPeers()
    }

    /**
     * Fills the grid with the current page of joined participants, consumes the peers that came
     * onto it and closes those that left it.
     */
    suspend fun loadPeers() {
        // Example: the grid held [A, B] and the page is [B, C]. C is consumed, A is closed, and B
        // keeps its consumer because membership is compared by id only.
        val page = gridParticipants.pageOf(joinedParticipants, currentPage)
        val old = gridParticipants.participants.toList()
        gridParticipants.participants.clear()
        gridParticipants.participants.addAll(page)
        processNewPage(page.filter { p -> old.none { it.id == p.id } }, old.filter { p -> page.none { it.id == p.id } })
        participantEmitter.emitEvent { it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id)) }
    }

    suspend fun refreshGridParticipants() = loadPeers()

    fun refreshParticipantsState() {
        participantEmitter.emitEvent { it.onParticipantsListed(controllerContainer.roomParticipants) }
    }

    fun updatePeerStageStatus(peerId: String, status: StageStatus): PeerStageController.UpdatePeerStageStatusResult? {
        // Returns null for an unknown id. The result pairs the status read before the change with
        // the same, now updated, participant object.
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return null
        val old = participant.stageStatus
        participant.setStageStatus(status)
        refreshParticipantsState()
        return PeerStageController.UpdatePeerStageStatusResult(old, participant)
    }

    override fun updateActiveParticipantsWithPriorities(
        priorityParticipants: List<PeerWithPriority>,
        ignoreHasChanged: Boolean,
    ) {
        // sortedBy is stable, so peers with equal priority keep their input order. Ids that are
        // not joined are dropped. Example: X=0 (not joined), B=1, A=2 gives [B, A].
        val active = priorityParticipants.sortedBy { it.priority }
            .mapNotNull { p -> joinedParticipants.firstOrNull { it.id == p.peerId } }
        // The change test compares the id order, so a reordering of the same peers still counts as
        // a change. Passing ignoreHasChanged forces the rebuild and the event.
        if (!ignoreHasChanged && active.map { it.id } == gridParticipants.participants.map { it.id }) return
        val old = gridParticipants.participants.toList()
        gridParticipants.participants.clear()
        gridParticipants.participants.addAll(active)
        processNewPage(active.filter { p -> old.none { it.id == p.id } }, old.filter { p -> active.none { it.id == p.id } })
        participantEmitter.emitEvent { it.onActiveParticipantsChanged(gridParticipants.mapBy(JoinedParticipant::id)) }
    }

    override suspend fun refreshGridParticipantsHive(forceRefresh: Boolean) {
        // Without forceRefresh, a grid that already has entries is left alone even if the page
        // contents have moved on.
        if (forceRefresh || gridParticipants.participants.isEmpty()) loadPeers()
    }

    /**
     * The local peer got a new id on rejoin: entries under the old id are stale echoes of it.
     */
    fun onPeerIdChanged(oldPeerId: String, newPeerId: String) {
        // Entries under both the old and the new id are dropped from the joined list and the grid,
        // so neither id keeps a stale entry. Only the active speaker id is moved over to the new
        // id.
        joinedParticipants.removeAll { it.id == oldPeerId || it.id == newPeerId }
        gridParticipants.removeAll { it.id == oldPeerId || it.id == newPeerId }
        if (activeSpeakerId == oldPeerId) activeSpeakerId = newPeerId
    }

    fun onScreenShareStarted(participant: JoinedParticipant) {
        participantEmitter.emitEvent { it.onHandLowered(participant) }
    }

    fun onScreenShareEnded(participant: JoinedParticipant) {
        participantEmitter.emitEvent { it.onParticipantPromoted(participant) }
    }

    fun onPeerAudioMuted(model: PeerMuteModel) = onPeerAudioChanged(model.id, false)

    fun onPeerAudioUnmuted(model: PeerMuteModel) = onPeerAudioChanged(model.id, true)

    private fun onPeerAudioChanged(peerId: String, enabled: Boolean) {
        val participant = joinedParticipants.firstOrNull { it.id == peerId } ?: return
        // The participant's state is set first, then its own listeners get the muted flag (the
        // inverse of enabled), and only then is the emitter-wide event launched.
        participant.setAudioEnabled(enabled)
        participantMuteListeners[peerId]?.forEach { it.onAudioMuted(!enabled) }
        onPeerMuteChanged(peerId)
    }

    fun onPeerVideoEnabled(model: PeerVideoEnabledModel) {
        joinedParticipants.firstOrNull { it.id == model.peerId }?.let { onPeerVideoChanged(it, true) }
    }

    fun onPeerVideoDisabled(model: PeerVideoDisabledModel) {
        joinedParticipants.firstOrNull { it.id == model.peerId }?.let { onPeerVideoChanged(it, false) }
    }

    fun onPeerVideoPaused(participant: JoinedParticipant) = onPeerVideoChanged(participant, false)

    /**
     * The track argument is not used; a resume only marks video as enabled.
     */
    fun onPeerVideoResumed(participant: JoinedParticipant, track: VideoStreamTrack) = onPeerVideoChanged(participant, true)

    private fun onPeerVideoChanged(participant: JoinedParticipant, enabled: Boolean) {
        // Only per-participant listeners are told; unlike audio, no muteEmitter event follows a
        // remote video change.
        participant.setVideoEnabled(enabled)
        participantMuteListeners[participant.id]?.forEach { it.onVideoMuted(!enabled) }
    }

    fun onSelfAudioUpdate(self: JoinedParticipant) {
        muteEmitter.emitEvent { it.onAudioMuted(!self.isAudioEnabled) }
    }

    fun onSelfVideoUpdate(self: JoinedParticipant) {
        muteEmitter.emitEvent { it.onVideoMuted(!self.isVideoEnabled) }
    }

    fun addParticipantListener(participant: MeetingParticipant, listener: MuteListener) {
        // A set per participant, so adding the same listener twice keeps one copy. Removing the
        // last listener leaves an empty set under the id.
        participantMuteListeners.getOrPut(participant.id) { ConcurrentHashMap.newKeySet() }.add(listener)
    }

    fun removeParticipantListener(participant: MeetingParticipant, listener: MuteListener) {
        participantMuteListeners[participant.id]?.remove(listener)
    }

    fun getVideoView(participant: JoinedParticipant): VideoView? =
        controllerContainer.platformUtilsProvider.videoUtils.getVideoView(participant)

    fun getScreenShareView(participant: JoinedParticipant): VideoView =
        controllerContainer.platformUtilsProvider.videoUtils.getCachedVideoView(participant)

    fun enableCache() = controllerContainer.platformUtilsProvider.videoUtils.enableCache()

    fun disableCache() = controllerContainer.platformUtilsProvider.videoUtils.disableCache()

    /**
     * Sends a room-wide message of the given type; values that are not JSON primitives go as text.
     */
    suspend fun broadcastMessage(type: String, payload: Map<String, Any?>) {
        // Example: {n: 1, ok: true, x: null, tags: [1]} becomes a number, a boolean, JSON null and
        // the string "[1]". Strings pass through toString unchanged, and nested maps or lists are
        // flattened to their text.
        val json = JsonObject(payload.mapValues { (_, v) ->
            when (v) {
                null -> JsonNull
                is Boolean -> JsonPrimitive(v)
                is Number -> JsonPrimitive(v)
                else -> JsonPrimitive(v.toString())
            }
        })
        controllerContainer.roomJoiner.sendPeerData(type, json)
    }
}
