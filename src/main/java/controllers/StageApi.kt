/*
 * Covers the room id, participant updates and removal, a token refresh that returns a String, and
 * a consumer listener. getRoomId is nullable, so a room id may not be set yet.
 */
package controllers

import dyte.socket.inbound.ConsumerModel

interface StageApi {
    fun setRoomId(roomName: String)

    suspend fun updateParticipant(
        participantId: String,
        displayName: String,
    )

    suspend fun refreshParticipantToken(
        participantId: String,
        authToken: String,
        roomName: String,
        presetName: String?,
        shouldChatBeSynced: Boolean
    ) : String

    fun setListener(listener: ConsumerModel)

    suspend fun removeParticipant(
        roomName: String,
        participantId: String
    )

    fun getRoomId(): String?
}
