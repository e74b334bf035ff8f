/*
 * Tracks participants waiting to be admitted and lets a self participant with waiting-room
 * permission accept or reject them. Subclasses supply the accept and reject actions and feed
 * changes in through protected helpers that add or remove by id. Both request paths check the
 * permission first, then call the subclass action, and only on success take the participant off
 * the list and notify listeners. Every notification is followed by a fresh participant listing
 * sent through the participant controller. The controller registers itself for internal room
 * events as soon as it is built.
 */
package waitlist

import app.meeting.model.RoomParticipants
import app.meeting.model.SelfParticipant
import app.util2.Result
import app.util2.onFailure
import app.util2.onSuccess
import base.EventEmitter
import base.RoomListener
import controllers.ParticipantController
import kotlinx.coroutines.CoroutineScope
import dyte.core.feat.ParticipantFlags
import dyte.core.feat.WaitlistedParticipant
import observability.RemoteLogger
import host.HostController
import meeting.listener.ParticipantStateListener

internal abstract class WaitlistController(
    private val internalEventsEmitter: EventEmitter<RoomListener>,
    private val selfParticipant: SelfParticipant,
    protected val scope: CoroutineScope,
    private val participantController: ParticipantController,
    private val hostController: HostController
) : EventEmitter<ParticipantStateListener>(), RoomListener {

    /**
     * Backing store for the default participants getter, edited in place.
     */
    private val waitlist = ArrayList<WaitlistedParticipant>()
    protected val selfState = selfParticipant.permissions
    protected val logger = RemoteLogger

    init {
        // Hears the join-room snapshot and the other internal room events.
        internalEventsEmitter.addListener(this)
    }

    /**
     * Only a success result from these subclass actions changes the list; a failure is logged and
     * the participant stays listed.
     */
    protected abstract suspend fun doAccept(participant: WaitlistedParticipant): Result<Unit, Exception>
    protected abstract suspend fun doReject(participant: WaitlistedParticipant): Result<Unit, Exception>

    /**
     * Every list edit in this class goes through this getter, so an override changes which list
     * they all touch.
     */
    open val participants: ArrayList<WaitlistedParticipant>
        get() = waitlist

    open suspend fun rejectRequest(participant: WaitlistedParticipant) {
        // Without waitingRoom.canAcceptRequests the call returns after a warning, before doReject
        // ever runs.
        if (!selfState.waitingRoom.canAcceptRequests) {
            logger.warn("WaitlistController::rejectWaitlistedRequest::self cannot reject request")
            return
        }

        doReject(participant)
            .onSuccess {
                participants.remove(participant)
                emitEvent { it.onGuestLeft(participant) }
            }.onFailure {
                logger.errorException(
                    "WaitlistController::rejectWaitlistedRequest::failed for ${participant.id}",
                    it
                )
            }
    }

    open suspend fun acceptRequest(participant: WaitlistedParticipant) {
        // Same permission gate as rejectRequest, so doAccept never runs without it.
        if (!selfState.waitingRoom.canAcceptRequests) {
            logger.warn("WaitlistController::acceptWaitlistedRequest::self cannot accept request")
            return
        }
        doAccept(participant).onSuccess {
            participants.remove(participant)
            emitEvent { it.onGuestUpdated(participant) }
        }.onFailure {
            logger.errorException(
                "WaitlistController::acceptWaitlistedRequest::failed for ${participant.id}",
                it
            )

        }
    }

    protected fun addParticipant(id: String, userId: String?, name: String?) {
        // A missing user id or name is stored as an empty string; the picture stays null.
        val participant = WaitlistedParticipant(
            id,
            userId ?: "",
            name ?: "",
            null,
            false,
            null,
            ParticipantFlags(false, false, false),
            "",
            participantController,
            this,
            scope
        )
        // A second add for an id already listed is ignored and emits nothing, so two adds for "p1"
        // leave one entry.
        if (participants.find { it.id == participant.id } == null) {
            participants.add(participant)
            emitEvent { it.onGuestRemoved(participant) }
        }
    }

    protected fun removeParticipant(peerId: String) {
        // An unknown peerId does nothing and emits no event; dropParticipant behaves the same way.
        participants.find { it.id == peerId }?.let { participant ->
            participants.remove(participant)
            emitEvent { it.onGuestUpdated(participant) }
        }
    }

    protected fun dropParticipant(peerId: String) {
        participants.find { it.id == peerId }?.let { participant ->
            participants.remove(participant)
            emitEvent { it.onGuestJoined(participant) }
        }
    }

    // Every waitlist event also pushes a fresh participant listing to the participant listeners.
    override fun emitEvent(event: (ParticipantStateListener) -> Unit) {
        // Listeners get the waitlist event first, then the participant controller's listeners get
        // a new RoomParticipants holding both controllers and this one.
        super.emitEvent(event)
        participantController.emitEvent { it.onParticipantsListed(RoomParticipants(participantController, hostController, this@WaitlistController)) }
    }
}
