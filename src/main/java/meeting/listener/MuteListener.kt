package meeting.listener

import dyte.core.feat.DyteMeetingParticipant as MeetingParticipant

/**
 * Every callback defaults to a no-op. In both
 * onAudioMuted and onVideoMuted, true means off: audio muted or video turned off. So a true
 * onVideoMuted must never be read as video on. onParticipantMuteChanged carries the affected
 * MeetingParticipant.
 */
interface MuteListener : MeetingEventListener {
    /**
     * Called whenever the mute state of the participant changes. The `isMuted` parameter indicates whether the
     * participant is muted or not. The `isMuted` parameter is a [Boolean] value, where `true` means that the participant
     * is muted, and `false` means that the participant is unmuted.
     *
     * @param isMuted A boolean value indicating whether the participant is muted or not.
     */
    fun onAudioMuted(isMuted: Boolean) {}

    /**
     * Called whenever the participant's video is turned on or off. The `isMuted` parameter indicates whether the
     * participant's video is on or off. The `isMuted` parameter is a [Boolean] value, where `true` means that the
     * participant's video is off, and `false` means that the participant's video is on.
     *
     * @param isMuted A boolean value indicating whether the participant's video is on or off.
     */
    fun onVideoMuted(isMuted: Boolean) {}

    /**
     * Called when the unmute is requested
     */
    fun onUnmuteRequested() {}

    /**
     * Called when the mute is requested
     */
    fun onMuteRequested() {}

    /**
     * Fired when the request to turn off the video is received.
     */
    fun onStopVideoRequested() {}

    /**
     * This function is called whenever the mute state of the participant changes. The `participant` parameter is
     * the [MeetingParticipant] whose mute state has changed.
     *
     * @param participant The participant whose mute state has changed.
     */
    fun onParticipantMuteChanged(participant: MeetingParticipant) {}

    /***
     * Fired when the mute state has been reset
     */
    fun onMuteStateReset() {}

    /***
     * Fired when the local user has joined the meeting [meetingId]
     */
    fun onMeetingJoined(meetingId: String) {}
}
