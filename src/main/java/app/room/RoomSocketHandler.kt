/*
 * Room control over a socket: a stream of room events, kick commands, and stage and peer queries.
 */
package app.room

import kotlinx.coroutines.flow.Flow

interface RoomSocketHandler {
    val roomEvents: Flow<RoomEvent>

    suspend fun kickAll()
    suspend fun kickPeer(peerId: String)
    suspend fun getRoomStageState(): RoomStageState?
    suspend fun getPeerInfo(peerId: String): RoomPeerInfo?
    suspend fun getRoomPeersInfo(): List<RoomPeerInfo>
}
