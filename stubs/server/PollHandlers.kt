// Part of the replacement meeting server (a stand-in for the meeting backend, which can't be had
// here): polls on both channels. The room keeps its polls and their votes; a participant whose
// preset has no poll permission can't create or vote, a poll needs a question and two non-blank
// options, and each user votes once per poll. A new poll and every counted vote go to everyone
// in the room (the creator and voter too). An anonymous poll lists its voters without names.
// Socket service (polls/PollEventType): CREATE_POLL [NewPollRequest] -> push CREATE_POLL
// UpdatePollResponse, VOTE_POLL [VotePollRequest] -> push UPDATE_POLL UpdatePollResponse,
// GET_POLLS -> GetPollsResponse. Room node: newPoll / votePoll -> push websocket/update-poll
// {poll}, getPolls -> websocket/get-polls {polls: {id: poll}}.
package server

import app.polls.GetPollsResponse
import app.polls.NewPollRequest
import app.polls.Poll
import app.polls.PollOption
import app.polls.PollVote
import app.polls.UpdatePollResponse
import app.polls.VotePollRequest
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import polls.PollEventType

/** Makes the poll, or says why not. */
private fun newPoll(peer: PeerState, question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean): Pair<PollState?, String?> {
    if (!peer.preset.polls) return null to "Permission denied: ${peer.preset.name} may not create polls"
    if (question.isBlank()) return null to "Poll without a question"
    if (options.size < 2 || options.any { it.isBlank() }) return null to "A poll needs two or more non-blank options"
    val poll = PollState(UUID.randomUUID().toString(), question, options, anonymous, hideVotes, peer.displayName, peer.userId)
    synchronized(peer.room) { peer.room.polls[poll.id] = poll }
    return poll to null
}

/** Counts the vote, or says why not. */
private fun vote(peer: PeerState, pollId: String, index: Int): Pair<PollState?, String?> {
    if (!peer.preset.polls) return null to "Permission denied: ${peer.preset.name} may not vote"
    val poll = synchronized(peer.room) { peer.room.polls[pollId] } ?: return null to "No poll $pollId"
    if (!poll.vote(index, peer.userId, peer.displayName)) return null to "Vote not counted: option $index of poll $pollId, or a second vote"
    return poll to null
}

fun PollState.toProto() = synchronized(this) {
    Poll(
        poll_id = id,
        created_by = createdBy,
        created_by_user_id = createdByUserId,
        question = question,
        options = options.mapIndexed { i, text ->
            PollOption(text = text, count = votes[i].size.toLong(), votes = votes[i].map { (userId, name) -> PollVote(user_id = userId, name = if (anonymous) "" else name) })
        },
        hide_votes = hideVotes,
        anonymous = anonymous,
        votes = votes.flatten().map { it.first },
    )
}

fun PollState.json(into: JsonObjectBuilder) = synchronized(this) {
    with(into) {
        put("messageId", id)
        put("question", question)
        put("anonymous", anonymous)
        put("hideVotes", hideVotes)
        put("createdBy", createdBy)
        put("options", JsonArray(options.mapIndexed { i, text ->
            buildJsonObject {
                put("text", text)
                put("count", votes[i].size)
                put("votes", JsonArray(votes[i].map { (userId, name) -> buildJsonObject { put("voteId", userId); put("name", if (anonymous) "" else name) } }))
            }
        }))
    }
}

fun installPolls(socketService: SocketServiceEndpoint, roomNode: RoomNodeServer) {
    socketService.on(PollEventType.CREATE_POLL.code) { peer, payload ->
        val body = NewPollRequest.ADAPTER.decode(payload)
        val (poll, error) = newPoll(peer, body.question, body.options, body.anonymous, body.hideVotes)
        if (poll == null) println("socket service: poll from ${peer.peerId} refused: $error")
        else peer.room.ssPeers().push(PollEventType.CREATE_POLL.code, UpdatePollResponse(poll = poll.toProto()).encode())
        null
    }
    socketService.on(PollEventType.VOTE_POLL.code) { peer, payload ->
        val body = VotePollRequest.ADAPTER.decode(payload)
        val (poll, error) = vote(peer, body.poll_id, body.index.toInt())
        if (poll == null) println("socket service: vote from ${peer.peerId} refused: $error")
        else peer.room.ssPeers().push(PollEventType.UPDATE_POLL.code, UpdatePollResponse(poll = poll.toProto()).encode())
        null
    }
    socketService.on(PollEventType.GET_POLLS.code) { peer, _ ->
        GetPollsResponse(polls = synchronized(peer.room) { peer.room.polls.values.toList() }.map { it.toProto() }).encode()
    }

    fun pushPoll(room: RoomState, poll: PollState): String {
        val json: JsonObject = buildJsonObject { put("poll", buildJsonObject { poll.json(this) }) }
        room.rnPeers().forEach { it.pushJson("websocket/update-poll", json) }
        return done("websocket/update-poll") { put("poll", buildJsonObject { poll.json(this) }) }
    }
    roomNode.on("newPoll") { peer, payload ->
        val options = (payload["options"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content } ?: emptyList()
        val (poll, error) = newPoll(peer, payload.str("question") ?: "", options, payload.bool("anonymous") ?: false, payload.bool("hideVotes") ?: false)
        if (poll == null) refused(error!!) else pushPoll(peer.room, poll)
    }
    roomNode.on("votePoll") { peer, payload ->
        val (poll, error) = vote(peer, payload.str("pollId") ?: "", payload.long("index")?.toInt() ?: -1)
        if (poll == null) refused(error!!) else pushPoll(peer.room, poll)
    }
    roomNode.on("getPolls") { peer, _ ->
        done("websocket/get-polls") {
            put("polls", buildJsonObject {
                synchronized(peer.room) { peer.room.polls.values.toList() }.forEach { poll -> put(poll.id, buildJsonObject { poll.json(this) }) }
            })
        }
    }
}
