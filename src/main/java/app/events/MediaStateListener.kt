/*
 * Forwards meeting and self-participant callbacks to a ResultCallback as named events. Each
 * handler resets the one shared eventBuilder, sets an event name and, for some events, an args map
 * of plain values such as maps, strings and booleans, then passes build() to sink.success. Event
 * names are chosen per handler and do not follow the callback names, so a receiver has to match on
 * the sent string. Two handlers are plain public methods rather than overrides, so the owner of
 * this listener has to call them directly.
 */
package app.events

import app.args.MeetingFacade
import app.args.ParamBuilder
import app.args.ResultCallback
import app.meeting.model.ParticipantStatus
import app.meeting.model.SelfParticipant
import app.meeting.model.VideoDevice
import app.models.SelfPermissions
import controllers.StageStatus
import meeting.listener.MeetingListener

class MediaStateListener(
    private val sink: ResultCallback,
    private val dyteClient: MeetingFacade
) :
    MeetingListener {

    /**
     * Created once and reused by every handler. Each handler calls clear() on it before setting a
     * name, so events are built one after another on the same object.
     */
    private val eventBuilder = ParamBuilder()


    /**
     * Unlike the overrides below, this one does not call super before sending its event.
     */
    override fun onSessionChanged(permission: SelfPermissions) {
        eventBuilder.clear()
            .setName("onPermissionsUpdated")
            .setArgs(mapOf("permissions" to permission.toMap()))
        sink.success(eventBuilder.build())
    }

    /**
     * Because this is not an override, MeetingListener never calls it; the same holds for
     * onWaitingRoomPreviewStartFailed.
     */
    fun onWaitingRoomPreviewStarted() {
        eventBuilder.clear()
            .setName("onMeetingRoomJoinedWithoutCameraPermission")
        sink.success(eventBuilder.build())
    }

    override fun onVideoParticipantChanged(participant: SelfParticipant) {
        super.onVideoParticipantChanged(participant)
        // participant.toMap() is built twice. "selfPermissions" takes the entry of that map under
        // the same key, and a plain Map lookup gives null when the key is absent.
        eventBuilder.clear()
            .setName("onUpdate")
            .setArgs(mapOf("participant" to participant.toMap(), "selfPermissions" to participant.toMap()["selfPermissions"]))
        sink.success(eventBuilder.build())
    }

    override fun onStageStatusChanged(stageStatus: StageStatus) {
        super.onStageStatusChanged(stageStatus)
        // The status is sent as its toString() text. StageEventsListener.onStageStatusUpdated
        // sends the same event name with the same argument.
        eventBuilder.clear()
            .setName("onStageStatusUpdated")
            .setArgs(mapOf("stageStatus" to stageStatus.toString()))
        sink.success(eventBuilder.build())
    }

    override fun onRecordingChanged(enabled: Boolean) {
        super.onRecordingChanged(enabled)
        eventBuilder.clear()
            .setName("onAudioUpdate")
            .setArgs(mapOf("audioEnabled" to enabled))
        sink.success(eventBuilder.build())
    }

    override fun onLiveChanged(enabled: Boolean) {
        super.onLiveChanged(enabled)
        eventBuilder.clear()
            .setName("onVideoUpdate")
            .setArgs(mapOf("videoEnabled" to enabled))
        sink.success(eventBuilder.build())
    }

    override fun onMeetingJoined() {
        super.onMeetingJoined()
        eventBuilder.clear()
            .setName("onScreenShareStarted")
        sink.success(eventBuilder.build())
    }

    override fun onWaitListStatusChanged(waitListStatus: ParticipantStatus) {
        super.onWaitListStatusChanged(waitListStatus)
        // The when is an expression with no else branch, so adding a ParticipantStatus constant
        // stops compilation until it gets a string here. For example, ACCEPTED is sent as
        // "accepted".
        val waitListValue = when (waitListStatus) {
            ParticipantStatus.WAITING -> "waiting"
            ParticipantStatus.ACCEPTED -> "accepted"
            ParticipantStatus.REJECTED -> "rejected"
            ParticipantStatus.NONE -> "none"
        } 
        eventBuilder.clear()
            .setName("onWaitListStatusUpdate")
            .setArgs(mapOf("waitlistStatus" to waitListValue))
        sink.success(eventBuilder.build())
    }

    override fun onMeetingLeft() {
        super.onMeetingLeft()
        eventBuilder.clear()
            .setName("onScreenShareStopped")
        sink.success(eventBuilder.build())
    }

    override fun onEventReceived(type: String, payload: Map<String, Any?>) {
        super.onEventReceived(type, payload)
        // payload is put into the args map as given, with its nullable values and without
        // filtering, next to "type".
        eventBuilder.clear()
            .setName("onRoomMessage")
            .setArgs(mapOf("type" to type, "payload" to payload))
        sink.success(eventBuilder.build())
    }

    override fun onMeetingEnded() {
        super.onMeetingEnded()
        eventBuilder.clear()
            .setName("onRemovedFromMeeting")
        sink.success(eventBuilder.build())
    }

    override fun onVideoDeviceChanged(videoDevice: VideoDevice) {
        super.onVideoDeviceChanged(videoDevice)
        // The device is converted with its own toMap() and nested under "videoDevice".
        eventBuilder.clear()
            .setName("onVideoDeviceChanged")
            .setArgs(
                mapOf(
                    "videoDevice" to videoDevice.toMap()
                )
            )
        sink.success(eventBuilder.build())
    }

    fun onWaitingRoomPreviewStartFailed() {
        eventBuilder.clear()
            .setName("onMeetingRoomJoinedWithoutMicPermission")
        sink.success(eventBuilder.build())
    }

    override fun onMeetingResumed() {
        super.onMeetingResumed()
        eventBuilder.clear()
            .setName("onAudioDevicesUpdated")
        sink.success(eventBuilder.build())
    }

    /**
     * This callback carries a reason string. The no-argument onMeetingLeft sends a different
     * event with no args.
     */
    override fun onMeetingMessage(reason: String) {
        super.onMeetingMessage(reason)
        eventBuilder.clear()
            .setName("onScreenShareStartFailed")
            .setArgs(mapOf("reason" to reason))
        sink.success(eventBuilder.build())
    }
}
