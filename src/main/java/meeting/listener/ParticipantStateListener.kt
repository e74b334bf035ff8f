package meeting.listener

import dyte.core.feat.WaitlistedParticipant

/**
 * Every callback defaults to a no-op. Each waiting-room event passes the affected
 * WaitlistedParticipant. Leaving and removal are separate callbacks, so code tracking guests must
 * handle both.
 */
interface ParticipantStateListener : MeetingEventListener {

    /***
     * This function is called whenever a new guest joins the waiting room.
     * @param participant The new [WaitlistedParticipant] that is active.
     */
    fun onGuestJoined(participant: WaitlistedParticipant) {}

    /***
     * This function is called whenever a guest leaves the waiting room.
     * @param participant The new [WaitlistedParticipant] that is active.
     */
    fun onGuestLeft(participant: WaitlistedParticipant) {}

    /***
     * This function is called whenever a guest is updated in the waiting room.
     * @param participant The new [WaitlistedParticipant] that is active.
     */
    fun onGuestUpdated(participant: WaitlistedParticipant) {}

    /***
     * This function is called whenever a guest is removed from the waiting room.
     * @param participant The new [WaitlistedParticipant] that is active.
     */
    fun onGuestRemoved(participant: WaitlistedParticipant) {}
}
