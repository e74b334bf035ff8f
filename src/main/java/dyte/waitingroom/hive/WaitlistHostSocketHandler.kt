package dyte.waitingroom.hive

import app.util2.Result
import kotlinx.coroutines.flow.Flow

/**
 * The host's side of the waiting room over the socket service: list, accept and reject waiting
 * peers, and hear list updates and joins.
 */
interface WaitlistHostSocketHandler {
    suspend fun getWaitlistedParticipants(): List<WaitingRoomPeer>

    suspend fun acceptWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception>

    suspend fun rejectWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception>

    fun hostEvents(): Flow<WaitlistHostEvent>
}

/** One peer in the waiting room as the server lists it. */
data class WaitingRoomPeer(
    val peerId: String,
    val userId: String,
    val displayName: String,
)

sealed class WaitlistHostEvent {
    /** The whole waiting list, as it now stands. */
    data class WaitlistUpdate(val participants: List<WaitingRoomPeer>) : WaitlistHostEvent()

    /** A peer joined the meeting, so it no longer waits. */
    data class PeerJoined(val peerId: String) : WaitlistHostEvent()
}
