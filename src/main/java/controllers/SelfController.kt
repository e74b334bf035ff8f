/*
 * Holds the local participant's state and routes its media commands. Audio, video and screen-share
 * toggles go to the container's mediaUtils, while device reads and selection go to the platform
 * provider's mediaUtils. A video device change is also reported to meeting listeners.
 * selfParticipant must be assigned before any member that reads it is used.
 */
package controllers

import app.meeting.model.AudioDevice
import app.meeting.model.SelfParticipant
import app.meeting.model.VideoDevice
import app.models.SelfPermissions
import base.EventEmitter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import meeting.listener.MeetingListener

/**
 * The local participant: its state (joined, stage status, permissions), its audio, video and
 * screen share through the media engine, and its devices. Emits the meeting listener events.
 */
internal class SelfController(private val controllerContainer: ControllerContainer) :
    EventEmitter<MeetingListener>() {

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException;
     * isAudioEnabled, SelfState.permissions and videoParticipant all read it.
     */
    lateinit var selfParticipant: SelfParticipant

    var isRoomJoined: Boolean = false

    var screenShareStarting = false

    /**
     * Starts OFF_STAGE; collectors of the flow see each later stage change.
     */
    val stageStatus = MutableStateFlow(StageStatus.OFF_STAGE)

    /**
     * A live view: each getter reads the current value on access rather than a copy taken when
     * selfState was built.
     */
    inner class SelfState {
        val stageStatus: StageStatus
            get() = this@SelfController.stageStatus.value
        val permissions: SelfPermissions
            get() = selfParticipant.permissions
    }

    val selfState = SelfState()

    /**
     * Re-read on every access, so it follows whatever mediaUtils the container holds at that
     * moment.
     */
    private val room get() = controllerContainer.mediaUtils

    private val deviceUtils get() = controllerContainer.platformUtilsProvider.mediaUtils

    fun videoParticipant(): SelfParticipant = selfParticipant

    val isAudioEnabled: Boolean
        get() = selfParticipant.audioEnabled

    val isCameraPermissionGranted: Boolean
        get() = controllerContainer.permissionController.canTransition(CAMERA)

    val isMicrophonePermissionGranted: Boolean
        get() = controllerContainer.permissionController.canTransition(MICROPHONE)

    suspend fun enableAudio() {
        room.unmuteSelfAudio()
    }

    suspend fun disableAudio() {
        room.muteSelfAudio()
    }

    suspend fun enableVideo() {
        room.unmuteSelfVideo()
    }

    suspend fun disableVideo() {
        room.muteSelfVideo()
    }

    /**
     * Returns at once; the start runs on the container scope, so the caller can neither wait for
     * it nor see its failure.
     */
    fun enableScreenshare() {
        controllerContainer.scope.launch { room.startShareScreen() }
    }

    suspend fun disableScreenshare() {
        room.stopShareScreen(null)
    }

    val audioDevice: AudioDevice?
        get() = deviceUtils.currentMediaSource

    val audioDevices: List<AudioDevice>
        get() = deviceUtils.mediaSources

    val videoDevice: VideoDevice?
        get() = deviceUtils.nextMedia

    val videoDevices: List<VideoDevice>
        get() = deviceUtils.mediaList

    fun setAudioDevice(audioDevice: AudioDevice) {
        deviceUtils.setCurrentMediaSource(audioDevice)
    }

    /**
     * The device goes to deviceUtils first, then the camera is switched by its id; listeners hear
     * onVideoDeviceChanged only after both calls return without throwing.
     */
    fun setVideoDevice(videoDevice: VideoDevice) {
        deviceUtils.addMedia(videoDevice)
        room.switchCamera(videoDevice.id)
        emitEvent { it.onVideoDeviceChanged(videoDevice) }
    }

    /**
     * Permission keys passed to canTransition by the two permission getters.
     */
    companion object {
        val CAMERA = MediaPermission.CAMERA
        val MICROPHONE = MediaPermission.MICROPHONE
    }
}
