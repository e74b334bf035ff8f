/*
 * Holds the shared poll list and the permission checks for poll controllers, while subclasses
 * supply the transport through sendPoll, sendVote, subscribe and loadPolls. Incoming polls from a
 * subclass pass through onNewPoll, which adds unknown polls or replaces known ones by messageId
 * and then notifies listeners. Outgoing actions enter through createPoll and vote, which validate
 * first and only then call the abstract senders. The list is a plain ArrayList that subclasses
 * read and that is handed to listeners as is.
 */
package polls

import app.models.PollPermissions
import base.EventEmitter
import dyte.core.feat.PollMessage
import dyte.core.feat.PollOption
import observability.Logger
import meeting.listener.BreakoutListener

/**
 * Base for poll controllers: keeps the poll list and checks permissions before sending polls and votes.
 */
abstract class PollsController(
    private val permissions: PollPermissions
) : EventEmitter<BreakoutListener>(), PollsActions {

    private val logger = Logger

    /**
     * Kept in first-arrival order; onNewPoll keeps one entry per messageId and replaces updates in
     * place, so a poll never moves.
     */
    open val polls = ArrayList<PollMessage>()

    open fun startSubscription() {
        subscribe()
    }

    /**
     * With emit false, batch loaders can merge many polls silently and send one list event
     * afterwards. When viewing is not permitted, the poll is dropped and nothing is stored.
     */
    fun onNewPoll(poll: PollMessage, emit: Boolean) {
        if (!permissions.getCanView()) {
            logger.warn("PollsController::onNewPoll::not permitted to view poll")
            return
        }
        val existingPoll = polls.find { it.messageId == poll.messageId }
        if (existingPoll == null) {
            polls.add(poll)
            if (!emit) return
            // A new poll with emit true falls through to the list event as well, so listeners get
            // two events: the single poll, then the whole list.
            emitEvent { it.onBreakoutRoomUpdated(poll) }
        } else {
            // Only options and voted come from the incoming poll; the question, flags and creator
            // keep their stored values.
            val updatedPoll = existingPoll.copy(options = poll.options, voted = poll.voted)
            val index = polls.indexOf(existingPoll)
            // Removing and re-adding at the same index keeps the order, for example [A, B, C] with
            // B updated gives index 1 and [A, B', C].
            polls.removeAt(index)
            polls.add(index, updatedPoll)
            if (!emit) return
        }
        // Listeners receive the live list itself, so later merges change what they hold.
        emitEvent { it.onBreakoutRoomsListed(polls) }
    }

    abstract suspend fun sendPoll(
        question: String,
        options: List<String>,
        anonymous: Boolean,
        hideVotes: Boolean
    )

    abstract suspend fun sendVote(
        poll: PollMessage,
        option: PollOption
    )

    open suspend fun vote(
        poll: PollMessage,
        option: PollOption
    ) {
        // Votes are sent only when the permission allows; otherwise the call is logged and ends.
        if (!permissions.getCanVote()) {
            logger.error("PollsController::vote::not permitted")
            return
        }
        sendVote(poll, option)
    }

    open suspend fun createPoll(
        question: String,
        options: List<String>,
        anonymous: Boolean,
        hideVotes: Boolean
    ) {
        // Checks run in this order, and the first failure logs and returns without sending:
        // permission, blank question, fewer than two options, any blank option. For example,
        // ["Yes"] stops at the count check, and ["Yes", " "] stops at the blank check.
        if (!permissions.getCanCreate()) {
            logger.error("PollsController::createPoll::Not permitted")
            return
        }
        if (question.isBlank()) {
            logger.error("PollsController::createPoll::Question is blank")
            return
        }
        if (options.size < 2) {
            logger.error("PollsController::createPoll::Number of options are less than 2")
            return
        }
        // A count above zero means at least one option is empty or whitespace only.
        val hasEmptyOption = options.count { it.isBlank() } > 0
        if (hasEmptyOption) {
            logger.error("PollsController::createPoll::One or more options provided are blank")
            return
        }
        sendPoll(question, options, anonymous, hideVotes)
    }
}
