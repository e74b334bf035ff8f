/*
 * Lists the device's cameras through the camera2 CameraManager taken from the context, turning
 * each camera id into a VideoDevice tagged as front, rear or external.
 */
package app.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import app.meeting.model.CameraFacing
import app.meeting.model.VideoDevice

class CameraEnumerator(context: Context) {
    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    fun listCameras(): List<VideoDevice> {
        return manager.cameraIdList.mapNotNull { cameraId ->
            val characteristics =
                manager.getCameraCharacteristics(cameraId)
            // A missing LENS_FACING value becomes -1, which matches no branch, so that camera is
            // dropped from the list like any other unrecognised facing.
            val facing = when (characteristics.get(CameraCharacteristics.LENS_FACING)
                ?: -1) {
                CameraCharacteristics.LENS_FACING_FRONT -> CameraFacing.FRONT
                CameraCharacteristics.LENS_FACING_BACK -> CameraFacing.REAR
                CameraCharacteristics.LENS_FACING_EXTERNAL -> CameraFacing.EXTERNAL
                else -> return@mapNotNull null
            }
            VideoDevice(cameraId, facing)
        }
    }
}
