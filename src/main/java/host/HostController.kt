/*
 * Declares suspending host actions on peers: kicking one or all, muting audio or video for one or
 * all, and pinning or unpinning, each reporting failure as a MeetingError.
 */
package host

import app.util2.MeetingError
import app.util2.Result

interface HostController {
    suspend fun kickAll(): Result<Unit, MeetingError>
    suspend fun kickPeer(peerId: String): Result<Unit, MeetingError>
    suspend fun muteAllAudio(allowUnMute: Boolean?): Result<Unit, MeetingError>
    suspend fun muteAllVideo(): Result<Unit, MeetingError>
    suspend fun muteVideo(peerId: String): Result<Unit, MeetingError>
    suspend fun pinPeer(peerId: String): Result<Unit, MeetingError>
    suspend fun muteAudio(peerId: String): Result<Unit, MeetingError>
    suspend fun unpinPeer(): Result<Unit, MeetingError>
}
