/*
 * Tracks the local cameras and audio routes for a call and switches between them. reset must run
 * first: it builds the camera list, picks the front camera, starts the in-call audio module with
 * this object as its key-value callback and fills the audio list. Later route changes arrive
 * through onKeyValue, which rebuilds the audio list and notifies the event controller. Camera
 * switches go to the controller container's media utils, and audio choices go to the in-call
 * module.
 */
package app.media2

import app.room2.RoomSession
import android.app.Activity
import android.app.Application
import app.camera.CameraEnumerator
import app.meeting.model.AudioDevice
import app.meeting.model.AudioDeviceType
import app.meeting.model.CameraFacing
import app.meeting.model.VideoDevice
import controllers.ControllerEvent
import observability.Logger
import io.evbenor.core.incallmanager.InCallManagerModule
import io.evbenor.core.incallmanager.InCallManagerModule.InCallAudioDevice
import io.evbenor.core.media.DyteCommonMediaUtils
import util.callback.KeyValueCallback

internal class LocalMediaHandler(
    private val utilsProvider: UtilsProvider,
    hasAudio: Boolean,
    hasVideo: Boolean,
) : DyteCommonMediaUtils(hasAudio, hasVideo), MediaUtils, KeyValueCallback {
    
    /**
     * Set only by reset; currentMediaSource, setCurrentMediaSource or release used before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var inCallManagerModule: InCallManagerModule
    private lateinit var dyteCameraManager: CameraEnumerator
    /**
     * Null until reset, and stays null when no camera faces front.
     */
    private var selectedVideoDevice: VideoDevice? = null
    /**
     * mediaSources and mediaList return these same list objects, so holders see later refreshes in
     * place.
     */
    private val audioDevices = mutableListOf<AudioDevice>()
    private val videoDevices = mutableListOf<VideoDevice>()
    
    // ============= Main public api ================ //
    override fun reset() {
        val context = utilsProvider.platformUtils.appContext as Application
        dyteCameraManager = CameraEnumerator(context)
        // Clearing before refilling keeps a repeated reset from duplicating cameras.
        videoDevices.clear()
        videoDevices.addAll(dyteCameraManager.listCameras())
        Logger.info("LocalMediaHandler::video_devices::${videoDevices.map { it.type }}")
        selectedVideoDevice = videoDevices.firstOrNull { it.type == CameraFacing.FRONT }

        inCallManagerModule = InCallManagerModule(utilsProvider.platformUtils.activity as Activity, this)
        inCallManagerModule.start("audio", true, "")

        refreshAudioDevices()
        Logger.info("LocalMediaHandler::audio_devices::${audioDevices.map { it.type }}")
        inCallManagerModule.updateDeviceState()
    }
    
    private fun refreshAudioDevices() {
        // Each device the module reports becomes one entry in the module's order; NONE is kept as
        // an unknown entry rather than dropped.
        val devices = inCallManagerModule.availableAudioDevices()
        audioDevices.clear()
        devices.forEach {
            when (it) {
                InCallAudioDevice.SPEAKER_PHONE ->
                    audioDevices.add(AudioDevice("speaker", AudioDeviceType.SPEAKER))
                
                InCallAudioDevice.WIRED_HEADSET ->
                    audioDevices.add(AudioDevice("wired", AudioDeviceType.WIRED))
                
                InCallAudioDevice.EARPIECE ->
                    audioDevices.add(AudioDevice("earpiece", AudioDeviceType.EAR_PIECE))

                InCallAudioDevice.BLUETOOTH ->
                    audioDevices.add(AudioDevice("bluetooth", AudioDeviceType.BLUETOOTH))
                
                InCallAudioDevice.NONE ->
                    audioDevices.add(AudioDevice("unknown", AudioDeviceType.UNKNOWN))
            }
        }
    }

    /**
     * Matches the selected device by name against deviceType; if nothing is selected or nothing
     * matches, an unknown device is returned.
     */
    override val currentMediaSource: AudioDevice get() = inCallManagerModule.selectedAudioDevice()?.let { selectedDevice ->
        return@let audioDevices.firstOrNull { it.type.deviceType == selectedDevice.name }
    } ?: AudioDevice("unknown", AudioDeviceType.UNKNOWN)

    override val mediaList: List<VideoDevice> get() = videoDevices

    override val mediaSources: List<AudioDevice> get() = audioDevices

    override fun addMedia(device: VideoDevice) {
        Logger.debug("LocalMediaHandler::setVideoDevice::${device.type}")
        // Reselecting an equal device does not switch the camera again.
        if (selectedVideoDevice != device) {
            // The switch is keyed by the device id, and the selection is recorded only after the
            // call returns, so a throwing switch keeps the old selection.
            utilsProvider.controllerContainer.mediaUtils.switchCamera(device.id)
            selectedVideoDevice = device
        }
    }

    override fun setCurrentMediaSource(device: AudioDevice) {
        Logger.debug("LocalMediaHandler::setAudioDevice::${device.type}")
        // UNKNOWN and any other unmapped type return here and leave the audio route unchanged.
        val audioDevice = when(device.type) {
            AudioDeviceType.SPEAKER -> InCallAudioDevice.SPEAKER_PHONE
            AudioDeviceType.WIRED -> InCallAudioDevice.WIRED_HEADSET
            AudioDeviceType.BLUETOOTH -> InCallAudioDevice.BLUETOOTH
            AudioDeviceType.EAR_PIECE -> InCallAudioDevice.EARPIECE
            else -> return
        }
        inCallManagerModule.selectAudioDevice(audioDevice)
    }

    /**
     * Falls back to the first listed camera when no front camera was picked, and is null when
     * there are no cameras.
     */
    override val nextMedia: VideoDevice? get() = selectedVideoDevice ?: videoDevices.firstOrNull()

    // ============= Audio callbacks ================ //
    override fun onKeyValue(key: String?, value: Any?) {
        // Only onAudioDeviceChanged acts; the listed keys and any other key, including null, are
        // ignored.
        when (key) {
            "onAudioDeviceChanged" -> {
                Logger.debug("LocalMediaHandler::onAudioDeviceChanged")
                refreshAudioDevices()
                // Once the list is rebuilt, the event controller is sent Initializing.
                utilsProvider.controllerContainer.eventController.onLiveStreamStateChanged(ControllerEvent.Initializing)
            }

            "onAudioFocusChange", "WiredHeadset", "MediaButton", "Proximity", "NoisyAudio" -> {

            }
        }
    }

    override fun release() = inCallManagerModule.stop()

    override fun stopAllTracks() = dispose()

    /** Local media keeps no call stats; the engine's are ended when it leaves. */
    override fun resetCallStats() {}

    /**
     * Cleans up the transport only when the media utils is a RoomSession; otherwise nothing
     * happens.
     */
    override suspend fun releaseMediaSockets() {
        (utilsProvider.controllerContainer.mediaUtils as? RoomSession)?.cleanupTransport()
    }
}
