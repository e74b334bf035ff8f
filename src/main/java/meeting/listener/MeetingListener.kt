package meeting.listener

import app.meeting.model.ParticipantStatus
import app.meeting.model.SelfParticipant
import app.meeting.model.VideoDevice
import app.models.SelfPermissions
import controllers.StageStatus

/**
 * Only onSessionChanged lacks a default body, so implementers must handle permission changes while
 * every other meeting event stays an optional no-op. onEventReceived passes raw socket events with
 * a string type and a map whose values may be null. Recording and live state arrive as booleans
 * carrying the new state. onMeetingMessage takes a reason string.
 */
interface MeetingListener : MeetingEventListener {
    /***
     * The [selfPermissions] changed
     * @param selfPermissions The new [SelfPermissions] of the room
     */
    fun onSessionChanged(selfPermissions: SelfPermissions)

    /***
     * The meeting has begun
     */
    fun onMeetingStarted() {}

    /***
     * The [participant] whose video is playing has changed
     * @param participant The new [SelfParticipant] of the room
     */
    fun onVideoParticipantChanged(participant: SelfParticipant) {}

    /***
     * The status for the stage participant is changed
     * @param stageStatus The new [StageStatus] of the room
     */
    fun onStageStatusChanged(stageStatus: StageStatus) {}

    /***
     * The status for the recording has changed
     * @param isRecording The recording status
     */
    fun onRecordingChanged(isRecording: Boolean) {}

    /***
     * Whether the meeting is live
     * @param isLive The live status
     */
    fun onLiveChanged(isLive: Boolean) {}

    /***
     * The user has joined the meeting
     */
    fun onMeetingJoined() {}

    /***
     * The status for the current user has changed.
     * @param waitListStatus The new [ParticipantStatus] of the room
     */
    fun onWaitListStatusChanged(waitListStatus: ParticipantStatus) {}

    /***
     * The user has left the meeting
     */
    fun onMeetingLeft() {}

    /***
     * The event was received from the socket
     * @param type The type of the event
     * @param payload A map of the payload passed by the backend.
     */
    fun onEventReceived(type: String, payload: Map<String, Any?>) {}

    /***
     * The meeting has ended
     */
    fun onMeetingEnded() {}

    /***
     * Whether the video device has changed.
     */
    fun onVideoDeviceChanged(videoDevice: VideoDevice) {}

    /***
     * The meeting is paused.
     */
    fun onMeetingPaused() {}

    /***
     * The meeting is resumed.
     */
    fun onMeetingResumed() {}

    /***
     * The message was received
     * @param reason The received reason
     */
    fun onMeetingMessage(reason: String) {}
}
