package host

import app.util2.MeetingError
import app.util2.Result

/**
 * Each host action returns a Result whose error side is a MeetingError, with Unit on success.
 */
interface HostController {
    suspend fun leaveRoom(): Result<Unit, MeetingError>
    suspend fun kickParticipant(peerId: String): Result<Unit, MeetingError>
    suspend fun setLocked(locked: Boolean?): Result<Unit, MeetingError>
    suspend fun disableAllAudio(): Result<Unit, MeetingError>
    suspend fun muteParticipant(peerId: String): Result<Unit, MeetingError>
    suspend fun promoteParticipant(peerId: String): Result<Unit, MeetingError>
    suspend fun removeParticipant(peerId: String): Result<Unit, MeetingError>
    suspend fun endRoom(): Result<Unit, MeetingError>
}
