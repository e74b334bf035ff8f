package controllers

import app.util2.MeetingError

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
     * Implementations that do not override these report true.
     */
    suspend fun isJoinPending(): Boolean =true

    suspend fun isAlreadyInRoom(roomId: String): Boolean = true
}
