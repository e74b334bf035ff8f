package io.evbenor.webrtc

import io.webrtc.Camera2Enumerator
import io.webrtc.CameraVideoCapturer
import io.webrtc.Size
import io.webrtc.VideoCapturer
import io.webrtc.VideoSource
import webrtc.PlatformFileProvider
import webrtc.VideoProcessorConfig

/**
 * Captures from a camera: the one facing as config asks, else the first one, at the asked size
 * and frame rate (1280x720 at 30 fps when unset).
 */
class VideoMiddleware(
    private val config: VideoProcessorConfig,
    videoSource: VideoSource,
) : CapturerSource(videoSource) {

    override fun createCapturer(): VideoCapturer {
        val enumerator = Camera2Enumerator(ApplicationContextHolder.context)
        val cameras = enumerator.deviceNames
        val camera = cameras.firstOrNull {
            when (config.facingMode) {
                PlatformFileProvider.User -> enumerator.isFrontFacing(it)
                PlatformFileProvider.Environment -> enumerator.isBackFacing(it)
                null -> true
            }
        } ?: cameras.firstOrNull() ?: throw CameraNotFoundException.createNotFoundException(config)
        return enumerator.createCapturer(camera, null)
    }

    override fun getFps(): Int = config.frameRate?.toInt() ?: DEFAULT_FPS

    override fun getResolution(): Size = Size(config.width ?: DEFAULT_WIDTH, config.height ?: DEFAULT_HEIGHT)

    /** Switches to the camera named deviceId, or to the next camera when it is null. */
    fun switchCamera(deviceId: String?) {
        val cameraCapturer = capturer as? CameraVideoCapturer ?: return
        if (deviceId == null) cameraCapturer.switchCamera(null) else cameraCapturer.switchCamera(null, deviceId)
    }

    private companion object {
        const val DEFAULT_WIDTH = 1280
        const val DEFAULT_HEIGHT = 720
        const val DEFAULT_FPS = 30
    }
}
