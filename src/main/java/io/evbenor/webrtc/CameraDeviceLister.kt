/*
 * Lists cameras through Camera2Enumerator and turns each device name into a DeviceInfo of kind
 * VideoInput whose id and label are both that name.
 */
package io.evbenor.webrtc

import io.webrtc.Camera2Enumerator
import webrtc.CameraDeviceSource
import webrtc.DeviceInfo
import webrtc.MeetingInfoProvider

internal object CameraDeviceLister : CameraDeviceSource {
    override suspend fun listDevices(): List<DeviceInfo> {
        // Needs ApplicationContextHolder to have captured the context first.
        return Camera2Enumerator(ApplicationContextHolder.context).deviceNames.map {
            DeviceInfo(
                deviceId = it,
                label = it,
                kind = MeetingInfoProvider.VideoInput,
            )
        }
    }
}
