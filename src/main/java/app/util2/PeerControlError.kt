/*
 * Lists failed peer actions such as pinning, muting and kicking, each with a numeric code and a
 * message; codes run from 12 to 19 in declaration order.
 */
package app.util2

enum class PeerControlError(val code: Int, val message: String) {
    /**
     * Codes 12 to 17 also appear in RecordingErrorCode, so a bare code needs its enum to be read.
     */
    Unpin_Peer(
        code = 12,
        message = "Failed to unpin peer"
    ),
    Pin_Peer(
        code = 13,
        message = "Failed to pin peer"
    ),
    Mute_Video(
        code = 14,
        message = "Failed to mute video"
    ),
    Mute_Audio(
        code = 15,
        message = "Failed to mute audio"
    ),
    Mute_All_Video(
        code = 16,
        message = "Failed to mute all video"
    ),
    Mute_All_Audio(
        code = 17,
        message = "Failed to mute all audio"
    ),
    Kick_All(
        code = 18,
        message = "Failed to kill all"
    ),
    Kick_Peer(
        code = 19,
        message = "Failed to kick peer"
    ),
    ;
}
