/*
 * Exposes poll creation and voting as non-blocking calls. Each method launches a coroutine on a
 * scope backed by one shared single-thread context and passes its arguments straight to the polls
 * controller. The caller gets back neither a result nor the launched job.
 */
package dyte.core.feat

import base.BaseFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import meeting.listener.PollListener
import polls.PollsController

class DytePoll(private val pollsController: PollsController) : BaseFeature<PollListener>() {
    companion object {
        /**
         * Created once in the companion object, so every DytePoll instance runs its poll actions
         * on this same thread.
         */
        private val pollContext = newSingleThreadContext("DytePoll")
    }
    // Poll actions are launched on a shared single-thread scope
    private val scope = CoroutineScope(pollContext)
    private val controller = pollsController

    fun create(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
        this.scope.launch {
            pollsController.createPoll(question, options, anonymous, hideVotes)
        }
    }

    fun vote(pollMessage: DytePollMessage, pollOption: DytePollOption) {
        this.scope.launch {
            pollsController.vote(pollMessage, pollOption)
        }
    }
}
