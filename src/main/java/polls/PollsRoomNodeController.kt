/*
 * Runs polls over a JSON request socket. Polls and votes go out as JSON objects through
 * requestString, and poll events arrive through two message listeners that push each converted
 * poll into onNewPoll with notification on. loadPolls awaits a GET_POLLS reply, merges it without
 * per-poll events, and then sends one list event. A private converter turns each payload into a
 * PollMessage and collects the voter ids.
 */
package polls

import app.models.PollPermissions
import app.signal.events.RequestMethod
import app.signal.events.WebSocketEvent
import dyte.core.feat.PollMessage
import dyte.core.feat.PollOption
import dyte.core.feat.PollVote
import observability.Logger
import meeting.socket.inbound.PollPayload
import meeting.socket.inbound.PollModel
import meeting.socket.inbound.PollsModel
import socket.events.InboundMeetingEvent
import socket2.MessageEventListener
import socket2.SocketService
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class PollsRoomNodeController(
    permissions: PollPermissions,
    private val socket: SocketService
) : PollsController(permissions) {

    override fun startSubscription() {
        subscribe()
    }

    override suspend fun sendPoll(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
        Logger.debug("AcmePolls::sendPoll::")
        // The keys question, options, anonymous and hideVotes form the request body; the options
        // keep their given order.
        val metaData: Map<String, JsonElement> = HashMap<String, JsonElement>().apply {
            put("question", JsonPrimitive(question))
            put("options", JsonArray(options.map { JsonPrimitive(it) }))
            put("anonymous", JsonPrimitive(anonymous))
            put("hideVotes", JsonPrimitive(hideVotes))
        }
        socket.requestString(RequestMethod.NEW_POLL, JsonObject(metaData))
    }

    override suspend fun sendVote(poll: PollMessage, option: PollOption){
        Logger.debug("AcmePolls::sendVote::")
        // indexOf gives the position of the first equal option, or -1 when the option is not in
        // poll.options, and that number is sent as is.
        val index = poll.options.indexOf(option)
        val metaData: Map<String, JsonElement> = HashMap<String, JsonElement>().apply {
            put("index", JsonPrimitive(index))
            put("pollId", JsonPrimitive(poll.messageId))
        }
        socket.requestString(RequestMethod.VOTE_POLL, JsonObject(metaData))
    }

    override fun subscribe() {
        Logger.debug("AcmePolls::using room-node polls::")
        socket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_ON_POLL, object : MessageEventListener{
            override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                Logger.debug("AcmePolls::new poll::")
                // The cast throws ClassCastException if this event carries any other payload type.
                val model = event.payload as PollModel
                onNewPoll(model.poll.toPoll(), true)
            }
        })
        socket.addMessageEventListener(WebSocketEvent.WEB_SOCKET_ON_POLLS, object : MessageEventListener {
            override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                Logger.debug("AcmePolls::new polls::")
                val model = event.payload as PollsModel
                // The map keys are ignored. Each poll is merged with emit true, so a batch of n
                // new polls yields n single-poll events and n list events.
                model.polls.forEach { (_, poll) ->
                    onNewPoll(poll.toPoll(), true)
                }
            }
        })
    }

    /**
     * Loaded polls merge with emit false, so listeners see one list event rather than one per
     * poll.
     */
    override suspend fun loadPolls() {
        Logger.info("AcmePolls::loadPolls::")
        // The reply is decoded as a polls model.
        val pollsModel = socket.sendEventAndAwait<PollsModel>(
            RequestMethod.GET_POLLS,
            null
        )
        pollsModel.polls.forEach { (_, poll) ->
            onNewPoll(poll.toPoll(), false)
        }
        // This checks the whole list, so a reply with no polls still re-emits polls merged
        // earlier, and nothing is emitted only when the list is empty.
        if (polls.isNotEmpty()) {
            emitEvent { it.onBreakoutRoomsListed(polls) }
        }
    }

    /**
     * Votes from all options collect into voted in option order and keep duplicates. For example,
     * option A with votes [u1] and option B with [u2, u1] give voted [u1, u2, u1].
     */
    private fun PollPayload.toPoll(): PollMessage {
        val options: MutableList<PollOption> = ArrayList()
        val votedUsers: MutableList<String> = ArrayList()
        this.options.forEach { optionPayload ->
            val votes: MutableList<PollVote> = ArrayList()
            val option = PollOption(
                text = optionPayload.text,
                votes = votes,
                count = optionPayload.count
            )
            optionPayload.votes.forEach { vote ->
                votes.add(
                    PollVote(
                        id = vote.voteId,
                        name = vote.name
                    )
                )
                votedUsers.add(vote.voteId)
            }
            options.add(option)
        }
        return PollMessage(
            messageId = messageId,
            question = question,
            anonymous = anonymous,
            hideVotes = hideVotes,
            createdBy = createdBy,
            options = options,
            voted = votedUsers.toList()
        )
    }
}
