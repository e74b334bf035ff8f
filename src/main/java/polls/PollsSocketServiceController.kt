/*
 * Runs polls over a binary socket service keyed by PollEventType codes. Requests are encoded with
 * the message ADAPTER types and sent with send, and the replies are decoded with the matching
 * ADAPTER. One shared listener handles both CREATE_POLL and UPDATE_POLL codes and passes the
 * decoded poll to onNewPoll with notification on. loadPolls makes a GET_POLLS request-response
 * call, merges the result silently, and then emits one list event. The wire Poll type maps to
 * PollMessage through the same fields as in the room-node controller.
 */
package polls

import app.models.PollPermissions
import app.polls.GetPollsResponse
import app.polls.NewPollRequest
import app.polls.Poll
import app.polls.UpdatePollResponse
import app.polls.VotePollRequest
import dyte.core.feat.PollMessage
import dyte.core.feat.PollOption
import dyte.core.feat.PollVote
import observability.Logger
import id.MessageListener
import id.SocketService
import kotlin.coroutines.cancellation.CancellationException

class PollsSocketServiceController(
    permissions: PollPermissions,
    private val socket: SocketService
) : PollsController(permissions) {

    override suspend fun sendPoll(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
        Logger.debug("AcmePolls::sendPoll::")
        val request = NewPollRequest(
            question = question,
            options = options,
            anonymous = anonymous,
            hideVotes = hideVotes
        )
        socket.send(PollEventType.CREATE_POLL.code, NewPollRequest.ADAPTER.encode(request))
    }

    override suspend fun sendVote(poll: PollMessage, option: PollOption){
        Logger.debug("AcmePolls::sendVote::")
        val index = poll.options.indexOf(option)
        // The option index, -1 if the option is absent, is widened to Long for the request field.
        val request = VotePollRequest(poll.messageId, index.toLong())
        socket.send(PollEventType.VOTE_POLL.code, VotePollRequest.ADAPTER.encode(request))
    }

    /**
     * Payloads with either code decode as UpdatePollResponse. A null payload is logged and
     * dropped, a reply without a poll is ignored, and any other code returns before decoding.
     */
    private val socketListener = MessageListener { type, _, data ->
        if (data == null) {
            Logger.warn("PollsSocketServiceController::socketEvent $type::received payload is null")
            return@MessageListener
        }
        val poll = when (type) {
            PollEventType.CREATE_POLL.code -> {
                Logger.debug("AcmePolls::onEvent::create_poll")
                UpdatePollResponse.ADAPTER.decode(data).poll ?: return@MessageListener
            }
            PollEventType.UPDATE_POLL.code -> {
                Logger.debug("AcmePolls::onEvent::update_poll")
               UpdatePollResponse.ADAPTER.decode(data).poll ?: return@MessageListener
            }
            else -> return@MessageListener
        }
        onNewPoll(poll.toPoll(), true)
    }

    override fun subscribe() {
        Logger.debug("AcmePolls::using socket-service polls::")
        // The same listener instance is registered under both codes and tells them apart by the
        // type it receives.
        socket.addMessageListener(PollEventType.CREATE_POLL.code, socketListener)
        socket.addMessageListener(PollEventType.UPDATE_POLL.code, socketListener)
    }

    override suspend fun loadPolls() {
        Logger.info("AcmePolls::loadPolls::")
        // A null response ends the load without logging. CancellationException is rethrown so
        // coroutine cancellation still propagates, while any other request or decode error is
        // logged and ends the load.
        val result = try {
            val result = socket.requestResponse(
                PollEventType.GET_POLLS.code,
                null
            ) ?: return
            GetPollsResponse.ADAPTER.decode(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.warn("AcmePolls::loadPolls::failed to load polls ${e.message}")
            return
        }
        // failures while applying the loaded polls are ignored
        try {
            // If a conversion throws partway, the polls merged before it stay in the list, and no
            // list event is sent.
            result.polls.forEach {
                onNewPoll(it.toPoll(), false)
            }
            if (polls.isNotEmpty()) {
                emitEvent { it.onBreakoutRoomsListed(polls) }
            }
        } catch (e: Exception) { }
    }

    /**
     * A missing option count becomes 0, and Long.toInt keeps only the low 32 bits of a larger
     * value. As in the room-node converter, voted collects user_id from every vote across options,
     * with duplicates kept.
     */
    private fun Poll.toPoll(): PollMessage {
        val options: MutableList<PollOption> = ArrayList()
        val votedUsers: MutableList<String> = ArrayList()

        this.options.forEach { optionPayload ->
            val votes: MutableList<PollVote> = ArrayList()
            val option = PollOption(
                text = optionPayload.text,
                votes = votes,
                count = optionPayload.count?.toInt() ?: 0
            )
            optionPayload.votes.forEach { vote ->
                votes.add(
                    PollVote(
                        id = vote.user_id,
                        name = vote.name
                    )
                )
                votedUsers.add(vote.user_id)
            }
            options.add(option)
        }

        return PollMessage(
            messageId = poll_id,
            question = question,
            anonymous = anonymous,
            hideVotes = hide_votes,
            createdBy = created_by,
            options = options,
            voted = votedUsers.toList()
        )
    }

}
