package app.meeting.model

import controllers.ParticipantController
import dyte.core.feat.DyteMeetingParticipant
import dyte.core.feat.WaitlistedParticipant
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import host.HostController
import waitlist.WaitlistController

class RoomParticipants internal constructor(private val participantController: ParticipantController, private val hostController: HostController, private val waitlistController: WaitlistController) {
    /**
     * Calls that launch here return before the controller call finishes, and any failure inside
     * them never reaches the caller.
     */
    private val scope = CoroutineScope(CoroutineName("DyteRoomParticipants"))

    /**
     * Get the list of the participants in the current grid, without duplicate ids.
     *
     * @return List<JoinedParticipant> List of grid participants.
     */
    fun getActiveParticipants(): List<JoinedParticipant> {
        // distinctBy keeps the first entry for each id, so the grid order is kept and later
        // repeats are dropped.
        return participantController.gridParticipants.participants.distinctBy { it.id }
    }

    /**
     * Get the latest active speaker participant.
     * @return The joined participant whose id matches the active speaker id, or null if none does.
     */
    fun getActiveSpeaker(): JoinedParticipant? {
        // The search covers all joined participants, not just the grid, so a speaker off the
        // current page is still found.
        return getJoinedParticipants().find { it.id == participantController.activeSpeakerId }
    }

    /**
     * Get the list of all the joined participants.
     *
     * @return List<JoinedParticipant> List of joined participants.
     */
    fun getJoinedParticipants(): List<JoinedParticipant> {
        return participantController.joinedParticipants
    }

    /**
     * Return the pinned participant if any. null if no one is pinned.
     *
     * @return The pinned participant if exists.
     */
    fun getPinned(): JoinedParticipant? {
        // runBlocking holds the calling thread until the lookup returns, so this call does not
        // return early like the launched ones.
        return runBlocking {
            withContext(scope.coroutineContext) {
                participantController.findPinnedParticipant()
            }
        }
    }

    /**
     * Get the list of all the active screen sharing participants.
     *
     * @return List<JoinedParticipant> List of participants who are sharing their screen.
     */
    fun getScreenshareParticipants(): List<JoinedParticipant> {
        return participantController.participantStates
    }

    /**
     * Get the screen sharing participants as copies.
     */
    fun getScreenshares(): List<ParticipantCopy> {
        return participantController.participantStates.map { ParticipantCopy.copyOf(it) }
    }

    /**
     * Get the list of all the waitlisted participants.
     *
     * @return List<WaitlistedParticipant> List of all the waiting participants.
     */
    fun getWaitlisted(): List<WaitlistedParticipant> {
        return waitlistController.participants
    }

    /**
     * Kick all participants
     */
    fun kickAll() {
        scope.launch {
            hostController.kickAll()
        }
    }


    /**
     * Set the page for all the joined participants.
     *
     * @param page Page number starting from 0.
     */
    fun setPage(page: Int) {
        // The check runs before launching so a negative page throws to the caller; an error inside
        // the launch would not reach it.
        if (page < 0) throw IllegalArgumentException("page number cant be negative")
        scope.launch {
            participantController.setPage(page)
        }
    }

    /**
     * Disables participant caching in the participant controller.
     */
    fun disableCache() {
        scope.launch {
            participantController.disableCache()
        }
    }

    /**
     * Enables participant caching in the participant controller.
     */
    fun enableCache() {
        scope.launch {
            participantController.enableCache()
        }
    }

    /**
     * Broadcasts a message of the given type with its payload.
     */
    fun broadcastMessage(type: String, payload: Map<String, Any?>) {
        scope.launch {
            participantController.broadcastMessage(type, payload)
        }
    }

    private fun toPayloadList(list: List<DyteMeetingParticipant>): List<Map<String,Any?>> {
        return list.map { it.toMap() }
    }

    /**
     * Each section reads controller state separately, so the sections can disagree if state
     * changes meanwhile. "pinned" and "activeSpeaker" are present with a null value when there is
     * none. This call blocks while getPinned runs.
     */
    fun toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()

        map["waitlisted"] = toPayloadList(getWaitlisted())
        map["joined"] = toPayloadList(getJoinedParticipants())
        map["active"] = toPayloadList(getActiveParticipants())
        map["screenshares"] = toPayloadList(getScreenshareParticipants())
        map["pinned"] = getPinned()?.toMap()
        map["activeSpeaker"] = getActiveSpeaker()?.toMap()
        map["grid"] = participantController.gridState.pageMap()

        return map
    }
    
    fun disableAllAudio() {
        scope.launch {
            hostController.muteAllAudio(true)
        }
    }
    
    fun disableAllVideo() {
        scope.launch {
            hostController.muteAllVideo()
        }
    }
}
