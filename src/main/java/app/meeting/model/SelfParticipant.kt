/*
 * Represents the local participant in a meeting. Audio, video and screenshare actions and device
 * changes are forwarded to the SelfController, and most of them are launched on the inherited
 * coroutine scope so callers do not wait. Device lists are read by blocking, and system camera and
 * microphone checks go to the PermissionController. The display name and preset permissions are
 * held locally, and toMap exposes them together with those system checks.
 */
package app.meeting.model

import app.models.ParticipantInfo
import app.models.PresetInfo
import app.models.SelfPermissions
import controllers.MediaPermission
import controllers.MeetingInfo
import controllers.ParticipantController
import controllers.PermissionController
import controllers.SelfController
import controllers.StageStatus
import dyte.core.feat.ParticipantFlags
import host.HostController
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SelfParticipant internal constructor(
    id: String,
    override val userId: String,
    name: String,
    override val picture: String?,
    override val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    internal val selfController: SelfController,
    participantInfo: ParticipantInfo,
    participantController: ParticipantController,
    private val metaController: MeetingInfo,
    hostController: HostController,
    private val permissionController: PermissionController
) : JoinedParticipant(
    id, userId, name, picture, isHost, clientSpecificId, flags, presetName, participantController, hostController, participantInfo.presetInfo.permissions
) {

    /**
     * This starts as the constructor name and changes only through setDisplayName. The displayName
     * override reads it.
     */
    private var _displayName = name
    /**
     * This starts from the preset's permissions, the same value handed to JoinedParticipant, and
     * setPermissions replaces it.
     */
    private var _permissions: SelfPermissions = participantInfo.presetInfo.permissions
    private val participantPermissions: app.models.PresetInfo = participantInfo.presetInfo
    var status: ParticipantStatus = ParticipantStatus.NONE

    override val displayName: String
        get() = _displayName

    val audioDevice: AudioDevice?
        get() = selfController.audioDevice

    val videoDevice: VideoDevice?
        get() = selfController.videoDevice
    override val isAudioEnabled: Boolean
        get() = selfController.isAudioEnabled

    fun disableScreenshare() {
        scope.launch {
            selfController.disableScreenshare()
        }

    }

    fun enableAudio() {
        scope.launch {
            selfController.enableAudio()
        }
    }

    fun enableScreenshare() {
        // Unlike most other media toggles here, this call is not wrapped in scope.launch.
        selfController.enableScreenshare()
    }

    fun enableVideo() {
        scope.launch {
            selfController.enableVideo()
        }
    }

    fun getAudioDevices(): List<AudioDevice> {
        // runBlocking holds the calling thread until the device list has been read.
        return runBlocking {
            selfController.audioDevices
        }
    }

    fun getVideoDevices(): List<VideoDevice> {
        return runBlocking {
            selfController.videoDevices
        }
    }

    fun hasCameraPermission(): Boolean {
        // The result is reported by toMap as isCameraPermissionGranted.
        return this.permissionController.canTransition(MediaPermission.CAMERA)
    }

    fun hasMicrophonePermission(): Boolean {
        return this.permissionController.canTransition(MediaPermission.MICROPHONE)
    }

    fun setAudioDevice(audioDevice: AudioDevice) {
        selfController.setAudioDevice(audioDevice)
    }

    override fun disableAudio() {
        scope.launch { selfController.disableAudio() }
    }

    /**
     * Only the assignment runs in the launched coroutine, so the new name may not be visible yet
     * when this returns.
     */
    fun setDisplayNameAsync(name: String) {
        scope.launch {
            setDisplayName(name)
        }
    }

    fun setDisplayName(displayName: String) {
        _displayName = displayName
    }

    override fun disableVideo() {
        scope.launch {
            selfController.disableVideo()
        }
    }

    fun setVideoDevice(videoDevice: VideoDevice) {
        scope.launch {
            selfController.setVideoDevice(videoDevice)
        }
    }

    fun isOnStage(): Boolean {
        // This is true if either source says the participant is on stage. For example, status
        // ACCEPTED counts even while the controller's stage status is not ON_STAGE.
        return this.status == ParticipantStatus.ACCEPTED || selfController.stageStatus.value == StageStatus.ON_STAGE
    }

    fun refreshVideoDevice() {
        // This picks the first listed camera whose facing differs from the current one. With no
        // current device, the comparison is against null, so the first listed camera is chosen. If
        // no camera differs, nothing changes.
        val device = getVideoDevices().firstOrNull { it.type != videoDevice?.type }
        device?.let { this.setVideoDevice(it) }
    }

    val permissions: SelfPermissions
        get() = _permissions

    fun setPermissions(newPermissions: SelfPermissions) {
        try {
            // The current media room type is carried onto the incoming permissions before they
            // replace the old ones.
            newPermissions.setMediaRoomType(this._permissions.getMediaRoomType())
        } catch (e: Exception) {
            // the new permissions are applied even if the media room type can't be carried over
        }
        this._permissions = newPermissions
    }

    override fun toMap(): Map<String, Any?> {
        // The parent's map is copied into a HashMap so that the self-only keys can be added.
        val map = HashMap(super.toMap())
        map["selfPermissions"] = _permissions.toMap()
        map["systemPermissions"] = mapOf(
            "isCameraPermissionGranted" to hasCameraPermission(),
            "isMicrophonePermissionGranted" to hasMicrophonePermission()
        )
        return map
    }

}
