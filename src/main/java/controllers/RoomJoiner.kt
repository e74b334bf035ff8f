package controllers

import app.util2.MeetingError
import kotlinx.serialization.json.JsonObject

interface RoomJoiner {
    /**
     * Both callbacks are optional and default to null.
     */
    suspend fun joinRoom(
        onSuccess: (() -> Unit)? = null,
        onError: ((joinRoomError: MeetingError) -> Unit)? = null,
    )

    fun onDestroy()

    fun reconnect()

    /**
     * Sends a message of the given type to every peer in the room.
     */
    suspend fun sendPeerData(type: String, payload: JsonObject)

    /**
     * Implementations that do not override these report true.
     */
    suspend fun isJoinPending(): Boolean =true

    suspend fun isAlreadyInRoom(roomId: String): Boolean = true
}
