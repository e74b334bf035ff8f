package webrtc

import io.evbenor.webrtc.deviceSource

/** Kind of a media device; only cameras are listed. */
enum class MeetingInfoProvider { VideoInput }

data class DeviceInfo(val deviceId: String, val label: String, val kind: MeetingInfoProvider)

interface CameraDeviceSource {
    suspend fun listDevices(): List<DeviceInfo>
}

object StreamMaps {
    /** The cameras there are to capture from. */
    suspend fun getStreams(): List<DeviceInfo> = deviceSource.listDevices()
}

class CameraPermissionException : Exception("Camera permission is not granted")

class MicPermissionException : Exception("Microphone permission is not granted")

typealias MediaStreamTrackKind = TrackKind
