package app.room2

interface RoomBase {
    fun setSessionId(sessionId: String)
    fun setAuthToken(auth: String?)
    suspend fun startSession()
    suspend fun checkPermission(source: String?): Boolean
    suspend fun cleanupProducers(kind: String? = null)
    suspend fun getIsAudioEnabled(): Boolean
    suspend fun getIsVideoEnabled(): Boolean
    suspend fun pauseProducers()
    suspend fun resumeProducers()
    suspend fun disconnect()
    suspend fun isConnected(): Boolean
    suspend fun toggleMic()
    suspend fun getIsScreenShareEnabled(): Boolean

    fun clearAuthToken(auth: String)
}
