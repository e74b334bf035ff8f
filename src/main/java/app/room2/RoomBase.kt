/*
 * Declares the room media controls shared by PeerSession and RoomSession: self mute and unmute,
 * screen share, camera switch, consumer pause and resume, cleanup and leaving. The stop and mute
 * calls return a Boolean.
 */
package app.room2

interface RoomBase {
    fun handleResumeConsumer(id: String)
    fun switchCamera(facingMode: String?)
    suspend fun startShareScreen()
    suspend fun stopShareScreen(reason: String?): Boolean
    suspend fun cleanupProducers(reason: String? = null)
    suspend fun unmuteSelfAudio(): Boolean
    suspend fun unmuteSelfVideo(): Boolean
    suspend fun cleanupConsumers()
    suspend fun refreshTracks()
    suspend fun leaveCall()
    suspend fun muteSelfAudio(): Boolean
    suspend fun pauseMic()
    suspend fun muteSelfVideo(): Boolean

    fun handlePauseConsumer(id: String)
}
